/*
 * Accepts one or two words made of letters from any script plus hyphens, joined by a single space,
 * such as "crème brûlée" or "Saint-Denis". It rejects three words, digits and extra spaces.
 */
package com.velsalix.app.avm.utils.validation.validator;

import com.velsalix.R;

public class WordSpaceValidator extends PatternValidator {
    /**
     * \\p{L} covers any Unicode letter, so digits and underscores fail, unlike the \\w patterns.
     */
    private static final String pattern = "^([\\p{L}-]+[ ]{1})?([\\p{L}-]+)$";

    public WordSpaceValidator() {
        super(
                getString(R.string.msg_invalid_input_header),
                getString(R.string.msg_word_space_validator),
                pattern
        );
    }

    public WordSpaceValidator(String invalidTitle, String invalidMessage) {
        super(invalidTitle, invalidMessage, pattern);
    }

    public WordSpaceValidator(String pattern) {
        super(
                getString(R.string.msg_invalid_input_header),
                getString(R.string.msg_word_space_validator),
                pattern
        );
    }

    public WordSpaceValidator(String invalidTitle, String invalidMessage, String pattern) {
        super(invalidTitle, invalidMessage, pattern);
    }
}
