/*
 * Signals that the device could not reach the server, carrying the fixed code 402 and a title and
 * user message read from string resources. These static strings are looked up through
 * AVMApplication.getInstance() when the class is first loaded, so the application instance must
 * already exist by then. Every instance then returns the same shared values from its getters.
 */
package com.velsalix.app.avm.webservice.exceptions;

import com.velsalix.R;
import com.velsalix.app.avm.core.AVMApplication;
import com.velsalix.app.avm.core.BaseException;

/**
 * This exception is thrown when a device can not connect to the server.
 */
public class ConnectionException extends BaseException {
    private static final long serialVersionUID = -7510600488967115101L;
    public static final int errorCode = 402;
    public static final String title = AVMApplication.getInstance().getString(R.string.msg_attention_header);
    public static final String userMessage = AVMApplication.getInstance().getString(R.string.msg_error_connection);
    /**
     * The fully qualified class name serves as the request code, so handlers can tell this error
     * apart from the other webservice exceptions.
     */
    public static final String requestCode = ConnectionException.class.getName();

    public ConnectionException() {
    }

    public ConnectionException(String detailMessage) {
        super(detailMessage);
    }

    public ConnectionException(Throwable throwable) {
        super(throwable);
    }

    public ConnectionException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    @Override
    public String getTitle() {
        return title;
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
}
