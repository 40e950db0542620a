/*
 * Accepts one run of word characters (ASCII letters, digits and underscore) with no spaces.
 * "user_42" passes, while "user-42" and an empty field fail.
 */
package com.velsalix.app.avm.utils.validation.validator;

import com.velsalix.R;

public class WordNumericValidator extends PatternValidator {
    private static final String pattern = "^[\\w]+$";

    public WordNumericValidator() {
        super(
                getString(R.string.msg_invalid_input_header),
                getString(R.string.msg_word_numeric_validator),
                pattern
        );
    }

    public WordNumericValidator(String invalidTitle, String invalidMessage) {
        super(invalidTitle, invalidMessage, pattern);
    }

    /**
     * Keeps the word-numeric message but matches the given pattern instead of the built-in one.
     */
    public WordNumericValidator(String pattern) {
        super(
                getString(R.string.msg_invalid_input_header),
                getString(R.string.msg_word_numeric_validator),
                pattern
        );
    }

    public WordNumericValidator(String invalidTitle, String invalidMessage, String pattern) {
        super(invalidTitle, invalidMessage, pattern);
    }

}
