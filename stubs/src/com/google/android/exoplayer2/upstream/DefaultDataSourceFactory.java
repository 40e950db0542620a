/*
 * Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2, API shape of 2.9), which no package registry
 * here serves: only the classes and members this app uses. The player opens the media source's URI and
 * reports the loading states; it decodes nothing and plays no audio.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/** Makes data sources that read a URI with a plain GET (java.net.URLConnection). */
public final class DefaultDataSourceFactory implements DataSource.Factory {

    private static final int TIMEOUT_MILLIS = 8000;

    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent, TransferListener listener) {
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new UrlDataSource(userAgent);
    }

    private static final class UrlDataSource implements DataSource {

        private final String userAgent;
        private volatile URLConnection connection;
        private volatile InputStream input;

        UrlDataSource(String userAgent) {
            this.userAgent = userAgent;
        }

        @Override
        public long open(Uri uri) throws IOException {
            URLConnection c = new URL(uri.toString()).openConnection();
            connection = c;
            c.setConnectTimeout(TIMEOUT_MILLIS);
            c.setReadTimeout(TIMEOUT_MILLIS);
            if (userAgent != null) {
                c.setRequestProperty("User-Agent", userAgent);
            }
            if (c instanceof HttpURLConnection) {
                int code = ((HttpURLConnection) c).getResponseCode();
                if (code < 200 || code > 299) {
                    throw new IOException("HTTP " + code + " for " + uri);
                }
            }
            input = c.getInputStream();
            return c.getContentLength();
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws IOException {
            InputStream in = input;
            if (in == null) {
                throw new IOException("Not open");
            }
            return in.read(buffer, offset, readLength);
        }

        @Override
        public void close() throws IOException {
            InputStream in = input;
            URLConnection c = connection;
            input = null;
            connection = null;
            try {
                if (in != null) {
                    in.close();
                }
            } finally {
                if (c instanceof HttpURLConnection) {
                    ((HttpURLConnection) c).disconnect();
                }
            }
        }
    }
}
