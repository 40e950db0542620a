/*
 * Passes when a text view's text equals that of a second view given at construction. It marks both
 * views with the result, so a mismatch shows on each, and reset clears both.
 */
package com.velsalix.app.avm.utils.validation.validator;

import android.widget.TextView;

import com.velsalix.R;
import com.velsalix.app.avm.utils.validation.Decorator;

public class CompareValidator extends BaseValidator  {
    private TextView compareTextView;

    /**
     * Uses the default resource header and compare message.
     */
    public CompareValidator(TextView compareTextView) {
        super(getString(R.string.msg_invalid_input_header),
                getString(R.string.msg_compare_validator));
        this.compareTextView = compareTextView;
    }

    public CompareValidator(String invalidTitle, String invalidMessage, TextView compareTextView) {
        super(invalidTitle, invalidMessage);
        this.compareTextView = compareTextView;
    }

    public TextView getCompareTextView() {
        return compareTextView;
    }

    @Override
    public boolean validate(Decorator decorator, TextView textView) {
        // Compares full strings with equals, so case and trailing spaces count, and two empty
        // fields match.
        boolean valid = textView.getText().toString().equals(compareTextView.getText().toString());

        decorator.decorate(this, textView, valid);
        decorator.decorate(this, compareTextView, valid);
        return valid;
    }

    @Override
    public void reset(Decorator decorator, TextView textView) {
        decorator.reset(this, textView);
        decorator.reset(this, compareTextView);
    }
}
