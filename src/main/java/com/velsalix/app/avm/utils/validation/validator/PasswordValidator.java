/*
 * Checks a password field in stages, stopping at the first stage that fails. First it must equal a
 * confirmation field, then reach a minimum length, then be non-empty. Each stage marks the fields
 * through the decorator, and the length is also formatted into the default message.
 */
package com.velsalix.app.avm.utils.validation.validator;

import android.widget.TextView;

import com.velsalix.R;
import com.velsalix.app.avm.utils.validation.Decorator;

public class PasswordValidator extends CompareValidator {
    /**
     * Minimum length used when the constructor is given no count.
     */
    private static final int DEFAULT_COUNT_CHART = 6;
    /**
     * When this inner validator decorates, it passes itself to the decorator, not the password
     * validator.
     */
    private EmptyValidator emptyValidator = new EmptyValidator();
    private final int countChar;

    public PasswordValidator(TextView compareTextView) {
        super(
                getString(R.string.msg_invalid_input_header),
                String.format(getString(R.string.msg_password_validator), DEFAULT_COUNT_CHART),
                compareTextView
        );
        countChar = DEFAULT_COUNT_CHART;
    }

    public PasswordValidator(TextView compareTextView, int countChar) {
        super(
                getString(R.string.msg_invalid_input_header),
                String.format(getString(R.string.msg_password_validator),countChar),
                compareTextView
        );
        this.countChar = countChar;
    }

    public PasswordValidator(String invalidTitle, String invalidMessage, TextView compareTextView) {
        super(invalidTitle, invalidMessage, compareTextView);
        countChar = DEFAULT_COUNT_CHART;
    }

    public PasswordValidator(String invalidTitle, String invalidMessage, TextView compareTextView, int countChar) {
        super(invalidTitle, invalidMessage, compareTextView);
        this.countChar = countChar;
    }

    @Override
    public boolean validate(Decorator decorator, TextView textView) {
        boolean valid = super.validate(decorator, textView);
        if(!valid) return valid;

        // The length is a minimum: with countChar 6, "abc12" fails and "abc123" passes. Both
        // fields are marked because they already matched.
        valid = textView.getText().toString().length() >= countChar;
        decorator.decorate(this, textView, valid);
        decorator.decorate(this, getCompareTextView(), valid);
        if(!valid) {
            return valid;
        }

        // The inner check marks only the main field, so the next line copies its result to the
        // confirmation field under this validator.
        valid = emptyValidator.validate(decorator, textView);
        decorator.decorate(this, getCompareTextView(), valid);
        return valid;
    }

    @Override
    public void reset(Decorator decorator, TextView textView) {
        // Delegates to the compare reset, which clears both views for this validator only.
        super.reset(decorator, textView);
    }
}
