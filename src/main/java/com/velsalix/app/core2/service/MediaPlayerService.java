/*
 * Plays one audio URL, passed in an intent extra, on a static MediaPlayer that every instance of
 * this service shares. onStartCommand resets the player and sets the data source on the main
 * thread. It then hands the blocking prepare and start to PlayMusicTask. When that task succeeds,
 * playback start is reported to the registered OnMusicStateListeners. In light mode the
 * LiteTimeManager countdown also starts, and it stops music and the service when it finishes.
 * stopMusic stops both the player and that countdown, so every stop path also halts the timer.
 */
package com.velsalix.app.core2.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.velsalix.app.core2.core.Application;
import com.velsalix.app.main.ui.main.MainActivity;

import java.io.IOException;

public class MediaPlayerService extends Service {
    private static final String TAG = MediaPlayerService.class.getName();

    /**
     * Extra key built from the class name plus ".key_intent_URL".
     */
    public static final String KEY_INTENT_URL = TAG + ".key_intent_URL";

    private OnMusicStateListeners onMusicStateListeners;
    private PlayMusicTask playTask;
    /**
     * Only the finish event matters here: it stops playback and then the service itself.
     * Per-second ticks are ignored.
     */
    private LiteTimeManager.OnLiteTimeListener onLiteTimeListener = new LiteTimeManager.OnLiteTimeListener() {
        @Override
        public void onTimeChanged(long l) {

        }

        @Override
        public void onTimeFinish() {
            Log.d("ClassicHits123", "MediaPlayerService onTimeFinish stopMusic");
            stopMusic();
            stopSelf();
        }
    };

    /**
     * Static, so a new service instance reuses the same player. PlayMusicTask locks on this
     * object.
     */
    public final static MediaPlayer player = new MediaPlayer();

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("ClassicHits123", "MediaPlayerService onCreate Enter");

        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("ClassicHits123", "MediaPlayerService onStartCommand Enter");
        // A null intent (for example, on a system restart of the service) returns without touching
        // the player.
        if (intent == null) return super.onStartCommand(intent, flags, startId);
        String urlPath = intent.getStringExtra(KEY_INTENT_URL);
        if (urlPath == null)
            throw new IllegalArgumentException("Please set url to intent using key " + "KEY_INTENT_URL");
        Uri uri = Uri.parse(urlPath);
        Log.d("ClassicHits123", "MediaPlayerService onStartCommand urlPath: "+  urlPath + " uri: "+uri);

        try {
            // setDataSource is only valid in the Idle state, so reset is required when the player
            // still holds an earlier stream.
            player.reset();
            player.setDataSource(this, uri);
            // Cancels any earlier task before a new one starts, so two tasks are not started for
            // the same request.
            cancelPlayMusicTask();
            playTask = new PlayMusicTask(player);
            playTask.execute();
            Log.d("ClassicHits123", "MediaPlayerService PlayMusicTask is execute");

        } catch (IOException e) {
            Log.d("ClassicHits123", "MediaPlayerService onStartCommand IOException: "+  e);

            e.printStackTrace();
            // A bad URI or unreadable source is reported as a stop, without starting any task.
            if (onMusicStateListeners != null) {
                onMusicStateListeners.onMusicStop();
            }
            return super.onStartCommand(intent, flags, startId);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public void setOnMusicStateListeners(OnMusicStateListeners onMusicStateListeners) {
        this.onMusicStateListeners = onMusicStateListeners;
    }

    public void stopMusic() {
        Log.d("ClassicHits123", "MediaPlayerService stopMusic fn Enter");

        player.stop();
        // The countdown is stopped here too, so a manual stop does not leave it running.
        Application.getInstance().getLiteTimeManager().stopTimer();
        if (onMusicStateListeners != null) {
            Log.d("ClassicHits123", "MediaPlayerService stopMusic fn onMusicStateListeners");

            onMusicStateListeners.onMusicStop();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("ClassicHits123", "MediaPlayerService onDestroy stopMusic ");
        // Ensures the player and countdown stop when the service is destroyed.
        stopMusic();
    }

    /**
     * Cancel previously playing music task if started before.
     */
    private void cancelPlayMusicTask() {
        if (playTask != null) {
            Log.d("ClassicHits123", "MediaPlayerService cancelPlayMusicTask stopMusic");

            playTask.cancel(true);
        }
    }

    /**
     * prepare can block on network I/O, so it runs on a background thread. The exception is
     * returned, not thrown, so onPostExecute can report it on the main thread.
     */
    private class PlayMusicTask extends AsyncTask<Void, Void, Exception> {
        private MediaPlayer mediaPlayer;

        private PlayMusicTask(MediaPlayer mediaPlayer) {
            this.mediaPlayer = mediaPlayer;
        }

        @Override
        protected Exception doInBackground(Void... voids) {
            synchronized (mediaPlayer) {
                Log.d("ClassicHits123", "MediaPlayerService  doInBackground");

                try {
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (IOException e) {
                    Log.d("ClassicHits123", "MediaPlayerService doInBackground IOException: "+e);
                    e.printStackTrace();
                    return e;
                }
                return null;

            }
        }

        @Override
        protected void onPostExecute(Exception e) {
            super.onPostExecute(e);
            // Set whether preparation succeeded or failed.
            MainActivity.test = true;
            Log.d("ClassicHits123", "MediaPlayerService onPostExecute");

            if (e == null) {
                if (Application.getInstance().isLight()) {
                    // Timer starts before this service's finish listener is registered.
                    Application.getInstance().getLiteTimeManager().startTimer();
                    Application.getInstance().getLiteTimeManager().addListener(onLiteTimeListener);
                }
                if (onMusicStateListeners != null) {
                    onMusicStateListeners.onMusicStart();
                }
                // Only logs info events; returning false marks them as unhandled.
                player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        Log.d("ClassicHits123", "MediaPlayerService onCreate setOnPreparedListener mp: "+mp+" what: "+what+" extra: "+extra);
                        return false;
                    }
                });
            } else {
                // A failed prepare or start is reported the same way as a stop.
                if (onMusicStateListeners != null) {
                    Log.d("ClassicHits123", "MediaPlayerService onPostExecute stopmusic");

                    onMusicStateListeners.onMusicStop();
                }
            }
        }
    }

    public interface OnMusicStateListeners {
        void onMusicStart();

        void onMusicStop();
    }

}
