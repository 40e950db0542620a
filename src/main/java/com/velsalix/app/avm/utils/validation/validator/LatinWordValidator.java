/*
 * Accepts one run of the ASCII letters A to Z in either case, with no spaces, digits or accents.
 * It does this by handing a fixed expression to the pattern check.
 */
package com.velsalix.app.avm.utils.validation.validator;

import com.velsalix.R;

public class LatinWordValidator extends PatternValidator {
    private static final String pattern = "^[A-Za-z]+$";

    public LatinWordValidator() {
        super(
                getString(R.string.msg_invalid_input_header),
                getString(R.string.msg_latin_word_validator),
                pattern
        );
    }

    public LatinWordValidator(String invalidTitle, String invalidMessage) {
        super(invalidTitle, invalidMessage, pattern);
    }

    /**
     * Keeps the Latin word message but matches the given pattern instead of the built-in one.
     */
    public LatinWordValidator(String pattern) {
        super(
                getString(R.string.msg_invalid_input_header),
                getString(R.string.msg_latin_word_validator),
                pattern
        );
    }

    public LatinWordValidator(String invalidTitle, String invalidMessage, String pattern) {
        super(invalidTitle, invalidMessage, pattern);
    }
}
