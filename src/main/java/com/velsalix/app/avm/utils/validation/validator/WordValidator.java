/*
 * Accepts a single word made of Unicode letters and hyphens, such as "brûlée" or "self-made".
 * Spaces, digits and an empty field fail.
 */
package com.velsalix.app.avm.utils.validation.validator;

import com.velsalix.R;

public class WordValidator extends PatternValidator {
    /**
     * Hyphens count like letters, so a leading, trailing or lone hyphen such as "-" still matches.
     */
    private static final String pattern = "^[\\p{L}-]+$";

    public WordValidator() {
        super(
                getString(R.string.msg_invalid_input_header),
                getString(R.string.msg_word_validator),
                pattern
        );
    }

    public WordValidator(String invalidTitle, String invalidMessage) {
        super(invalidTitle, invalidMessage, pattern);
    }

    public WordValidator(String pattern) {
        super(
                getString(R.string.msg_invalid_input_header),
                getString(R.string.msg_word_validator),
                pattern
        );
    }

    public WordValidator(String invalidTitle, String invalidMessage, String pattern) {
        super(invalidTitle, invalidMessage, pattern);
    }
}
