/*
 * Accepts one or two groups of word characters joined by a single space, such as "abc_1" or "abc
 * 12". It rejects three groups, double spaces and spaces at either end.
 */
package com.velsalix.app.avm.utils.validation.validator;

import com.velsalix.R;

public class WordNumericSpaceValidator extends PatternValidator {
    /**
     * Without extra flags, \\w means ASCII letters, digits and underscore, so accented letters
     * fail.
     */
    private static final String pattern = "^([\\w]+[ ]{1})?([\\w]+)$";

    public WordNumericSpaceValidator() {
        super(
                getString(R.string.msg_invalid_input_header),
                getString(R.string.msg_word_numeric_space_validator),
                pattern
        );
    }

    public WordNumericSpaceValidator(String invalidTitle, String invalidMessage) {
        super(invalidTitle, invalidMessage, pattern);
    }

    public WordNumericSpaceValidator(String pattern) {
        super(
                getString(R.string.msg_invalid_input_header),
                getString(R.string.msg_word_numeric_space_validator),
                pattern
        );
    }

    public WordNumericSpaceValidator(String invalidTitle, String invalidMessage, String pattern) {
        super(invalidTitle, invalidMessage, pattern);
    }
}
