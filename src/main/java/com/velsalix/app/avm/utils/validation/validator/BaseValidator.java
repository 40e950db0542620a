/*
 * Holds the title and message that each subclass reports when its check fails, and gives
 * subclasses one shared way to read string resources when building their default texts.
 */
package com.velsalix.app.avm.utils.validation.validator;

import com.velsalix.app.avm.core.AVMApplication;
import com.velsalix.app.avm.utils.validation.Validator;

public abstract class BaseValidator implements Validator {
    private final String invalidTitle;
    private final String invalidMessage;

    /**
     * Resolved once at class load and shared by all subclasses; getString below reads resources
     * through it.
     */
    protected static final AVMApplication application = AVMApplication.getInstance();
    
    protected BaseValidator(String invalidTitle, String invalidMessage) {
        this.invalidTitle = invalidTitle;
        this.invalidMessage = invalidMessage;
    }

    protected static String getString(int id) {
        return application.getString(id);
    }

    @Override
    public String getInvalidTitle() {
        return invalidTitle;
    }

    @Override
    public String getInvalidMessage() {
        return invalidMessage;
    }
}
