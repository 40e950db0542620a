/*
 * Reports a failed web service call with code 408. Its user message is a per-instance field rather
 * than a shared static. A detail message replaces the resource text, and a list of exceptions is
 * merged into one comma-separated sentence.
 */
package com.velsalix.app.avm.webservice.exceptions;

import com.velsalix.R;
import com.velsalix.app.avm.core.AVMApplication;
import com.velsalix.app.avm.core.BaseException;

import java.util.List;

/**
 * This exception is thrown when an error occurred during a web service request.
 */
public class WebServiceException extends BaseException {
    private static final long serialVersionUID = 3362407210886619497L;
    public static final int errorCode = 408;
    public static final String title = AVMApplication.getInstance().getString(R.string.msg_sorry_header);
    public static final String requestCode = WebServiceException.class.getName();
    public String userMessage = String.format(AVMApplication.getInstance().getString(R.string.msg_error_operation), errorCode);

    public WebServiceException() {
    }

    public WebServiceException(String detailMessage) {
        super(detailMessage);
        this.userMessage = detailMessage;
    }

    public WebServiceException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        this.userMessage = detailMessage;
    }

    public WebServiceException(Throwable throwable) {
        super(throwable);
    }

    /**
     * The list must hold at least one exception: with none, userMessage stays empty, lastIndexOf
     * returns -1 and substring throws. Example with messages A and B: the first pass gives "A,",
     * the second gives "A, B,", and the final step cuts at the last comma and adds a period,
     * giving "A, B.".
     */
    public WebServiceException(List<Exception> exceptions) {
        this.userMessage = "";
        for (Exception exception : exceptions) {
            userMessage = userMessage.length() > 0
                    ? String.format("%s %s,", userMessage, exception.getMessage())
                    : String.format("%s, ", exception.getMessage());
            userMessage = userMessage.trim();
        }
        userMessage = String.format("%s.", userMessage.substring(0, userMessage.lastIndexOf(",")));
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
