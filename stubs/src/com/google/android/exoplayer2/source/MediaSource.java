/*
 * Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2, API shape of 2.9), which no package registry
 * here serves: only the classes and members this app uses. The player opens the media source's URI and
 * reports the loading states; it decodes nothing and plays no audio.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Media the player can prepare. The two members are the stand-in's own (the real interface is
 * different): what to open, and through which data sources.
 */
public interface MediaSource {

    Uri getUri();

    DataSource.Factory getDataSourceFactory();
}
