package com.velsalix.app.avm.webservice.json.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Result of a web service request: whether it succeeded and, if not, the server's exceptions.
 */
public class Result {

    /**
     * Stays false when the JSON leaves "succeeded" out.
     */
    @SerializedName("succeeded")
    private boolean succeeded;

    /**
     * Null when the JSON has no "exceptions" list.
     */
    @SerializedName("exceptions")
    private List<String> exceptions;

    public boolean isSucceeded() {
        return succeeded;
    }

    public List<String> getExceptions() {
        return exceptions;
    }
}
