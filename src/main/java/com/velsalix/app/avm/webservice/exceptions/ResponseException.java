/*
 * Represents an error reported in a server response, with code 405. Its title and user message
 * come from the same sorry and operation-error resources as ParsingException and
 * GenerateException, resolved once when the class loads, so the user sees the same text apart from
 * the code number.
 */
package com.velsalix.app.avm.webservice.exceptions;

import com.velsalix.R;
import com.velsalix.app.avm.core.AVMApplication;
import com.velsalix.app.avm.core.BaseException;

/**
 * This exception is thrown when there is an error in response.
 */
public class ResponseException extends BaseException {
    private static final long serialVersionUID = 4562407210887819497L;
    public static final int errorCode = 405;
    public static final String title = AVMApplication.getInstance().getString(R.string.msg_sorry_header);
    public static final String userMessage = String.format(AVMApplication.getInstance().getString(R.string.msg_error_operation), errorCode);
    /**
     * The class name doubles as the request code that identifies this error type.
     */
    public static final String requestCode = ResponseException.class.getName();

    public ResponseException() {
    }

    public ResponseException(String detailMessage) {
        super(detailMessage);
    }

    public ResponseException(Throwable throwable) {
        super(throwable);
    }

    public ResponseException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getUserMessage() {
        return String.format(userMessage, errorCode);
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
