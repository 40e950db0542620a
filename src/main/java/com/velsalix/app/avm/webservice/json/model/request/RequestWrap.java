package com.velsalix.app.avm.webservice.json.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * Wraps a {@link Request} as {"request": ...} in the JSON sent to a web service.
 */
public class RequestWrap {

    /**
     * The JSON key must stay "request", whatever the field is named.
     */
    @SerializedName("request")
    private Request request;

    public void setRequest(Request request) {
        this.request = request;
    }
}
