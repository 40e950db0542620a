/*
 * Wraps a plain GET for a single URL. The HttpGet is built on first use and cached until setUrl
 * replaces the URL.
 */
package com.velsalix.app.avm.webservice.method;

import android.util.Log;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class GetRequestMethod implements RequestMethod {

    private String url;

    private HttpGet httpGet;

    public GetRequestMethod(String url) {
        this.url = url;
    }

    @Override
    public String getStringRequest() {
        return url;
    }

    @Override
    public HttpUriRequest getHttpUriRequest() {
        if (httpGet == null) {
            // Only spaces are escaped, each becoming %20; every other character is passed through
            // unchanged.
            httpGet = new HttpGet(url.replace(" ", "%20"));
        }
        Log.d("ClassicHits123","GetRequestMethod HttpUriRequest httpGet: "+httpGet);
        return httpGet;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
        httpGet = null;
    }

    public void addHeader(String key, String value) {
        // The header goes onto the cached request, so it stays only until setUrl discards that
        // request.
        getHttpUriRequest().addHeader(key, value);
    }

    /**
     * Does nothing; a GET in progress is not cancelled by this method.
     */
    @Override
    public void abort() {

    }

}
