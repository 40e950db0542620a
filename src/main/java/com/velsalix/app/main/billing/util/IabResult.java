package com.velsalix.app.main.billing.util;

/**
 * What a billing call came to: the store's response code (0 when it went well, see IabHelper) and a
 * message that MainActivity can show the user.
 */
public class IabResult {

    private final int response;

    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        // Only the exact OK code counts as success; every other code, known or not, makes
        // isFailure true.
        return response == IabHelper.OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "billing result " + response + ": " + message;
    }
}
