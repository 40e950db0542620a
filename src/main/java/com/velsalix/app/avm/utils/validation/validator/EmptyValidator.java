/*
 * Fails when a text view holds no text, and marks the view with the result.
 */
package com.velsalix.app.avm.utils.validation.validator;

import android.widget.TextView;

import com.velsalix.R;
import com.velsalix.app.avm.utils.validation.Decorator;

public class EmptyValidator extends BaseValidator {
    public EmptyValidator() {
        // The default texts come from string resources through the shared application instance.
        super(getString(R.string.msg_invalid_input_header), getString(R.string.msg_empty_validator));
    }

    public EmptyValidator(String invalidTitle, String invalidMessage) {
        super(invalidTitle, invalidMessage);
    }

    @Override
    public boolean validate(Decorator decorator, TextView textView) {

        // Only a length of zero fails; a field holding just spaces passes.
        boolean valid = textView.getText().length() != 0;

        decorator.decorate(this, textView, valid);
        return valid;
    }

    @Override
    public void reset(Decorator decorator, TextView textView) {
        decorator.reset(this, textView);
    }
}
