/*
 * Holds a contact message and turns it into the POST parameter list for the contact form.
 */
package com.velsalix.app.core2.webservice.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ContactUsRequest extends BaseRequest {
    private String name;
    private String email;
    private String subject;
    private String message;

    public ContactUsRequest(String name, String email, String subject, String message) {
        super();
        this.name = name;
        this.email = email;
        this.subject = subject;
        this.message = message;
        Log.d("ContactUsActivity","ContactUsRequest"+" name: "+this.name+" email: "+this.email+" subject: "+this.subject+" message: "+this.message);
    }

    /**
     * Builds a new list on each call: the contact-form defaults first, then name, email, subject
     * and message.
     */
    public List<NameValuePair> getParameter() {
        List<NameValuePair> params = new ArrayList<>();
        addDefaultParametersForContactUs(params);
        params.add(new BasicNameValuePair("your-name", name));
        params.add(new BasicNameValuePair("your-email", email));
        params.add(new BasicNameValuePair("your-subject", subject));
        // A null or empty message is replaced by No message. The field itself is overwritten, so
        // later calls on this object also send the placeholder.
        if (message == null || message.equals("")) message = "No message";
        params.add(new BasicNameValuePair("your-message", message));
        return params;
    }
}
