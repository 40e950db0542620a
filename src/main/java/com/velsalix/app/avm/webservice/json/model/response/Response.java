package com.velsalix.app.avm.webservice.json.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * Base of a JSON response of a web service: its result tells whether the request succeeded.
 */
public class Response {

    /**
     * Null when the JSON has no "result" object.
     */
    @SerializedName("result")
    private Result result;

    public Result getResult() {
        return result;
    }
}
