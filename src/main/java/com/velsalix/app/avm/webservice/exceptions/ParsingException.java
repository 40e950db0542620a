/*
 * Reports a response that could not be turned into a model object, and keeps the raw text that
 * failed in parsingData so it can be inspected later. JsonParser throws it with the original
 * response string and the Gson error as cause. The code 406, the title and the user message are
 * shared statics resolved from resources when the class loads.
 */
package com.velsalix.app.avm.webservice.exceptions;

import com.velsalix.R;
import com.velsalix.app.avm.core.AVMApplication;
import com.velsalix.app.avm.core.BaseException;

/**
 * This exception is thrown when an error occurred when parsing a response.
 */
public class ParsingException extends BaseException {
    private static final long serialVersionUID = 8094524527186317648L;
    public static final int errorCode = 406;
    public static final String title = AVMApplication.getInstance().getString(R.string.msg_sorry_header);
    public static final String userMessage = String.format(AVMApplication.getInstance().getString(R.string.msg_error_operation), errorCode);
    public static final String requestCode = ParsingException.class.getName();
    /**
     * Raw input that failed to parse; null when built by the no-argument constructor or when the
     * parsed input was itself null.
     */
    private String parsingData;

    public ParsingException() {
    }

    /**
     * The single string here is the parsing data, not a detail message, so nothing is passed to
     * the superclass.
     */
    public ParsingException(String parsingData) {
        this.parsingData = parsingData;
    }

    public ParsingException(String detailMessage, String parsingData) {
        super(detailMessage);
        this.parsingData = parsingData;
    }

    public ParsingException(Throwable throwable, String parsingData) {
        super(throwable);
        this.parsingData = parsingData;
    }

    public ParsingException(String detailMessage, Throwable throwable, String parsingData) {
        super(detailMessage, throwable);
        this.parsingData = parsingData;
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

    public void setParsingData(String parsingData) {
        this.parsingData = parsingData;
    }

    public String getParsingData() {
        return parsingData;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }
}
