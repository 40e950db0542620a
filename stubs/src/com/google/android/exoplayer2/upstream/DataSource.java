/*
 * Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2, API shape of 2.9), which no package registry
 * here serves: only the classes and members this app uses. The player opens the media source's URI and
 * reports the loading states; it decodes nothing and plays no audio.
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

/**
 * Reads bytes of media. The stand-in opens a Uri (the real interface opens a DataSpec).
 */
public interface DataSource {

    /** Opens uri; returns its length in bytes, or -1 when unknown. */
    long open(Uri uri) throws IOException;

    /** Reads up to readLength bytes; returns -1 at the end of the media. */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    /** Closes the media; may be called from another thread to end a blocked read. */
    void close() throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
