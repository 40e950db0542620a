/*
 * Failure type for GPS problems that fills the BaseException accessors with fixed values: a
 * localized title and user message, a numeric error code, and a request code equal to this class's
 * fully qualified name.
 */
package com.velsalix.app.avm.utils.location;

import com.velsalix.R;
import com.velsalix.app.avm.core.AVMApplication;
import com.velsalix.app.avm.core.BaseException;

public class GPSException extends BaseException {

    private static final long serialVersionUID = -8553813800127286607L;

    public static final int errorCode = 401;
    /**
     * Both strings are read from the application resources once, when the class is first loaded,
     * so AVMApplication.getInstance() must already return a live instance at that moment.
     */
    public static final String title =
            AVMApplication.getInstance().getString(R.string.msg_attention_header);
    public static final String userMessage =
            AVMApplication.getInstance().getString(R.string.msg_error_gps);
    public static final String requestCode = GPSException.class.getName();

    public GPSException() {
    }

    public GPSException(String message) {
        super(message);
    }

    public GPSException(Throwable cause) {
        super(cause);
    }

    public GPSException(String message, Throwable cause) {
        super(message, cause);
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
