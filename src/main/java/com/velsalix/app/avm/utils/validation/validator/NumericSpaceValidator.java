/*
 * Accepts digits with at most one single space between two groups, such as "123" or "12 345". It
 * rejects "1 2 3", "12  3" and any leading or trailing space.
 */
package com.velsalix.app.avm.utils.validation.validator;

import com.velsalix.R;

public class NumericSpaceValidator extends PatternValidator {
    /**
     * The optional first group needs at least one digit before its single space. The second group
     * is required, so "12 " fails.
     */
    private static final String pattern = "^([\\d]+[ ]{1})?([\\d]+)$";

    public NumericSpaceValidator() {
        super(
                getString(R.string.msg_invalid_input_header),
                getString(R.string.msg_numeric_space_validator),
                pattern
        );
    }

    public NumericSpaceValidator(String invalidTitle, String invalidMessage) {
        super(invalidTitle, invalidMessage, pattern);
    }

    public NumericSpaceValidator(String pattern) {
        super(
                getString(R.string.msg_invalid_input_header),
                getString(R.string.msg_numeric_space_validator),
                pattern
        );
    }

    public NumericSpaceValidator(String invalidTitle, String invalidMessage, String pattern) {
        super(invalidTitle, invalidMessage, pattern);
    }
}
