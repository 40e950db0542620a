/*
 * Contract shared by the GET, POST and file-upload requests: a readable text form, the built
 * Apache request, URL replacement, and cancellation.
 */
package com.velsalix.app.avm.webservice.method;

import com.velsalix.app.avm.webservice.exceptions.GenerateException;

import org.apache.http.client.methods.HttpUriRequest;

public interface RequestMethod {

    String getStringRequest() throws GenerateException;
    HttpUriRequest getHttpUriRequest() throws GenerateException;

    void setUrl(String url);

    void abort();

}
