/*
 * Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2, API shape of 2.9), which no package registry
 * here serves: only the classes and members this app uses. The player opens the media source's URI and
 * reports the loading states; it decodes nothing and plays no audio.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * prepare opens the media source's URI through its data source factory on a background thread and
 * reports STATE_BUFFERING, STATE_READY once bytes arrive (they are read and dropped), STATE_ENDED when
 * the stream ends, and onPlayerError (then STATE_IDLE) when it cannot be opened or read.
 * Listeners are told on the main looper.
 */
public class SimpleExoPlayer implements ExoPlayer {

    private static final String TAG = "SimpleExoPlayer";

    /**
     * Listeners are always told on the main looper, where ExoPlayer calls back on the looper of
     * the thread that built the player.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();

    private volatile boolean playWhenReady;
    private volatile Loader loader;
    private int playbackState = STATE_IDLE;
    private boolean released;

    SimpleExoPlayer() {
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void setPlayWhenReady(final boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onPlayerStateChanged(playWhenReady, playbackState);
                }
            }
        });
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        cancelLoading();
        Loader newLoader = new Loader(mediaSource);
        loader = newLoader;
        postState(newLoader, STATE_BUFFERING);
        newLoader.start();
    }

    @Override
    public void stop() {
        cancelLoading();
        loader = null;
        postState(null, STATE_IDLE);
    }

    @Override
    public void release() {
        released = true;
        cancelLoading();
        loader = null;
        listeners.clear();
    }

    private void cancelLoading() {
        Loader current = loader;
        if (current != null) {
            current.cancel();
        }
    }

    /** Tells the listeners about a new state, unless it comes from a load that was replaced or stopped. */
    private void postState(final Loader source, final int state) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (source != loader || state == playbackState) {
                    return;
                }
                playbackState = state;
                for (EventListener listener : listeners) {
                    listener.onPlayerStateChanged(playWhenReady, state);
                }
            }
        });
    }

    private void postError(final Loader source, final IOException cause) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (source != loader) {
                    return;
                }
                ExoPlaybackException error = new ExoPlaybackException(cause);
                for (EventListener listener : listeners) {
                    listener.onPlayerError(error);
                }
                loader = null;
                postState(null, STATE_IDLE);
            }
        });
    }

    private final class Loader extends Thread {

        private final MediaSource mediaSource;
        private volatile boolean canceled;
        private volatile DataSource dataSource;

        Loader(MediaSource mediaSource) {
            super("ExoPlayer:Loader");
            setDaemon(true);
            this.mediaSource = mediaSource;
        }

        @Override
        public void run() {
            DataSource source = mediaSource.getDataSourceFactory().createDataSource();
            dataSource = source;
            try {
                if (canceled) {
                    return;
                }
                source.open(mediaSource.getUri());
                byte[] buffer = new byte[8192];
                boolean ready = false;
                while (!canceled) {
                    int read = source.read(buffer, 0, buffer.length);
                    if (read == -1) {
                        postState(this, STATE_ENDED);
                        break;
                    }
                    if (read > 0 && !ready) {
                        ready = true;
                        postState(this, STATE_READY);
                    }
                }
            } catch (IOException e) {
                if (!canceled) {
                    Log.w(TAG, "Source error", e);
                    postError(this, e);
                }
            } finally {
                closeQuietly(source);
            }
        }

        void cancel() {
            canceled = true;
            DataSource source = dataSource;
            if (source != null) {
                closeQuietly(source);
            }
        }

        private void closeQuietly(DataSource source) {
            try {
                source.close();
            } catch (IOException e) {
                Log.w(TAG, "Close failed", e);
            }
        }
    }
}
