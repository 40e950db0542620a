/*
 * Holds a song request and turns it into the POST parameter list for the song-request form.
 */
package com.velsalix.app.core2.webservice.model;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RequestRequest extends BaseRequest {
    private String name;
    private String email;
    private String request;
    private String location;
    private String message;

    /**
     * Argument order is name, location, email, request, message. All five are Strings, so a
     * swapped call still compiles and sends the wrong values.
     */
    public RequestRequest(String name, String location, String email, String request, String message) {
        super();
        this.name = name;
        this.location = location;
        this.email = email;
        this.request = request;
        this.message = message;
    }

    /**
     * Emits the request-form defaults, then name, email, request, location and message, an order
     * unlike the constructor's.
     */
    public List<NameValuePair> getParameter() {
        List<NameValuePair> params = new ArrayList<>();
        addDefaultParametersForRequestSong(params);
        params.add(new BasicNameValuePair("your-name", name));
        params.add(new BasicNameValuePair("your-email", email));
        params.add(new BasicNameValuePair("your-request", request));
        params.add(new BasicNameValuePair("your-location", location));
        // Same placeholder rule as the contact form: a null or empty message becomes No message
        // and stays in the field.
        if (message == null || message.equals("")) message = "No message";
        params.add(new BasicNameValuePair("your-message", message));
        return params;
    }
}
