/*
 * Reports a failure while building a request, for example JsonGenerator wrapping a serialization
 * error. It carries code 404 and a sorry-style title. Its user message is built once at class load
 * by inserting the code into the msg_error_operation resource, which needs the application
 * instance to exist first.
 */
package com.velsalix.app.avm.webservice.exceptions;

import android.util.Log;

import com.velsalix.R;
import com.velsalix.app.avm.core.AVMApplication;
import com.velsalix.app.avm.core.BaseException;

/**
 * This exception is thrown when an error occurred when generating a request.
 */
public class GenerateException extends BaseException {
    private static final long serialVersionUID = -7510600488967115101L;
    public static final int errorCode = 404;
    public static final String title = AVMApplication.getInstance().getString(R.string.msg_sorry_header);
    public static final String userMessage = String.format(AVMApplication.getInstance().getString(R.string.msg_error_operation), errorCode);
    public static final String requestCode = GenerateException.class.getName();

    public GenerateException() {
    }

    public GenerateException(String detailMessage) {
        super(detailMessage);
    }

    public GenerateException(Throwable throwable) {
        super(throwable);
        // Logs the cause's message at debug level before the constructor returns; getMessage is
        // called on the throwable here, so it must not be null.
        Log.d("ContactUsActivity","GenerateException.java GenerateException_fn Throwable_Exception: "+throwable.getMessage());

    }

    public GenerateException(String detailMessage, Throwable throwable) {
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
