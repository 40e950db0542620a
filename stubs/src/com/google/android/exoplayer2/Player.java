/*
 * Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2, API shape of 2.9), which no package registry
 * here serves: only the classes and members this app uses. The player opens the media source's URI and
 * reports the loading states; it decodes nothing and plays no audio.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public interface Player {

    /** Nothing to play (not prepared, stopped, or failed). */
    int STATE_IDLE = 1;
    /** Prepared, waiting for data. */
    int STATE_BUFFERING = 2;
    /** Data arrives: it could play now. */
    int STATE_READY = 3;
    /** The media ended. */
    int STATE_ENDED = 4;

    void addListener(EventListener listener);

    void setPlayWhenReady(boolean playWhenReady);

    /** Stops loading and closes the media; the player goes to STATE_IDLE. */
    void stop();

    /** Stops loading and frees the player; it reports nothing more and must not be used again. */
    void release();

    /** Player events, told on the application's main looper. */
    interface EventListener {

        default void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        }

        default void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        default void onLoadingChanged(boolean isLoading) {
        }

        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        default void onRepeatModeChanged(int repeatMode) {
        }

        default void onPlayerError(ExoPlaybackException error) {
        }

        default void onPositionDiscontinuity(int reason) {
        }

        default void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }
    }
}
