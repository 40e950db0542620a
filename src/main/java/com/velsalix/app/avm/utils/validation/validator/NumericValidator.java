/*
 * Accepts one or more digits and nothing else, so an empty field, a sign or a decimal point fails.
 */
package com.velsalix.app.avm.utils.validation.validator;

import com.velsalix.R;

public class NumericValidator extends PatternValidator {
    /**
     * Without extra flags, \\d is Java's ASCII digit class, so only 0 to 9 match.
     */
    private static final String pattern = "^[\\d]+$";

    public NumericValidator() {
        super(
                getString(R.string.msg_invalid_input_header),
                getString(R.string.msg_numeric_validator),
                pattern
        );
    }

    public NumericValidator(String invalidTitle, String invalidMessage) {
        super(invalidTitle, invalidMessage, pattern);
    }

    /**
     * Keeps the numeric message but matches the given pattern instead of the built-in one.
     */
    public NumericValidator(String pattern) {
        super(
                getString(R.string.msg_invalid_input_header),
                getString(R.string.msg_numeric_validator),
                pattern
        );
    }

    public NumericValidator(String invalidTitle, String invalidMessage, String pattern) {
        super(invalidTitle, invalidMessage, pattern);
    }
}
