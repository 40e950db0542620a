/*
 * Signals that response data failed validation, using a fixed English title and a fallback message
 * instead of string resources, so it needs no application instance to load. Constructors that take
 * a detail message also show that text to the user; the no-argument and cause-only ones keep
 * "Invalid data!".
 */
package com.velsalix.app.avm.webservice.exceptions;

import com.velsalix.app.avm.core.BaseException;

/**
 * This exception is thrown when an error occurred when validating response.
 */
public class ValidationException extends BaseException {
    public static final int errorCode = 500;
    public static final String title = "Error";
    public static final String requestCode = ValidationException.class.getName();
    /**
     * Public and mutable, so callers can replace the shown text after construction.
     */
    public String userMessage = "Invalid data!";

    public ValidationException() {
    }

    public ValidationException(String detailMessage) {
        super(detailMessage);
        this.userMessage = detailMessage;
    }

    public ValidationException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        this.userMessage = detailMessage;
    }

    public ValidationException(Throwable throwable) {
        super(throwable);
    }

    @Override
    public String getUserMessage() {
        return userMessage;
    }

    @Override
    public String getRequestCode() {
        return requestCode;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getTitle() {
        return title;
    }
}
