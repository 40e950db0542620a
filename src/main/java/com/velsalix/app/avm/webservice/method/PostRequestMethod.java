/*
 * Sends its name/value parameters as a URL-encoded form body in a POST. The HttpPost and its body
 * are built once on first use and reused until setUrl clears them. Headers are added directly to
 * that cached object, so they are lost when the URL changes. abort cancels the request only if it
 * has been built.
 */
package com.velsalix.app.avm.webservice.method;

import android.util.Log;

import com.google.common.base.Joiner;
import com.velsalix.app.avm.webservice.exceptions.GenerateException;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;

public class PostRequestMethod implements RequestMethod {

    private String url;
    private HttpPost httpPost;

    private final List<NameValuePair> parameters;

    public PostRequestMethod(String url, List<NameValuePair> parameters) {
        this.url = url;
        this.parameters = parameters;
    }

    @Override
    public String getStringRequest() {
        return String.format("Url: %s\n%s", url, Joiner.on(",").join(parameters.iterator()));
    }

    @Override
    public HttpPost getHttpUriRequest() throws GenerateException {
        try {
            if (httpPost == null) {
                httpPost = new HttpPost(url);
                // The form body is encoded as UTF-8 from the parameter list as it stands at this
                // moment; changes made to the list afterwards are not picked up until setUrl
                // forces a rebuild.
                httpPost.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
            }
            Log.d("ClassicHits123","PostRequestMethod getHttpUriRequest httpPost: "+httpPost.toString()+" httpPost_2: "+httpPost+" url: "+url);
        } catch (Exception e) {
            Log.d("ClassicHits123","PostRequestMethod getHttpUriRequest Exception_: "+e.getMessage());
            throw new GenerateException(e);
        }
        return httpPost;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
        httpPost = null;
    }

    /**
     * Calling this before any request exists builds the request first, so any error from building
     * the body shows up here as a GenerateException.
     */
    public void addHeader(String key, String value) throws GenerateException {
        Log.d("ClassicHits123","PostRequestMethod addHeader key: "+key+" value: "+value);
        try {
            getHttpUriRequest().addHeader(key, value);
        }catch (Exception e){
            Log.d("ClassicHits123","PostRequestMethod addHeader Exception: "+e.getMessage());
            throw new GenerateException(e);
        }
    }

    @Override
    public void abort() {
        if (httpPost != null) {
            httpPost.abort();
        }
    }
}
