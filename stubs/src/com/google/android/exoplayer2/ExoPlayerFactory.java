/*
 * Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2, API shape of 2.9), which no package registry
 * here serves: only the classes and members this app uses. The player opens the media source's URI and
 * reports the loading states; it decodes nothing and plays no audio.
 */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector) {
        // The context and the track selector are ignored.
        return new SimpleExoPlayer();
    }
}
