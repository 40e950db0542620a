/*
 * Passes only when a text view holds exactly the configured number of characters, and marks the
 * view through the decorator.
 */
package com.velsalix.app.avm.utils.validation.validator;

import android.widget.TextView;

import com.velsalix.R;
import com.velsalix.app.avm.utils.validation.Decorator;

public class CountValidator extends BaseValidator  {
    private final int countCharacters;

    public CountValidator(int countCharacters) {
        // The count is passed to String.format on the resource message so it can appear in the
        // text.
        super(getString(R.string.msg_invalid_input_header),
                String.format(getString(R.string.msg_count_validator), countCharacters));
        this.countCharacters = countCharacters;
    }

    public CountValidator(String invalidTitle, String invalidMessage, int countCharacters) {
        super(invalidTitle, invalidMessage);
        this.countCharacters = countCharacters;
    }

    @Override
    public boolean validate(Decorator decorator, TextView textView) {
        // An exact match, not a minimum: with countCharacters 4, both "123" and "12345" fail.
        // length() counts chars, so a character outside the basic plane counts as two.
        boolean valid = textView.length() == countCharacters;

        decorator.decorate(this, textView, valid);
        return valid;
    }

    @Override
    public void reset(Decorator decorator, TextView textView) {
        decorator.reset(this, textView);
    }
}
