/*
 * Gives PatternValidator an e-mail regular expression and, unless the caller passes them, the
 * invalid-input title and message taken from string resources.
 */
package com.velsalix.app.avm.utils.validation.validator;

import com.velsalix.R;

public class EmailValidator extends PatternValidator {
    private static final String pattern = "^[\\w.%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$";

    public EmailValidator() {
        super(
                getString(R.string.msg_invalid_input_header),
                getString(R.string.msg_email_validator),
                pattern
        );
    }

    public EmailValidator(String invalidTitle, String invalidMessage) {
        super(invalidTitle, invalidMessage, pattern);
    }

    /**
     * The parameter hides the static pattern, so the caller's expression replaces the e-mail one
     * while the default messages stay.
     */
    public EmailValidator(String pattern) {
        super(
                getString(R.string.msg_invalid_input_header),
                getString(R.string.msg_email_validator),
                pattern
        );
    }

    public EmailValidator(String invalidTitle, String invalidMessage, String pattern) {
        super(invalidTitle, invalidMessage, pattern);
    }
}
