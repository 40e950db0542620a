/*
 * Matches a text view's whole text against a regular expression given at construction, and marks
 * the view with the result. The word and numeric validators here are subclasses that only supply
 * the expression and the messages.
 */
package com.velsalix.app.avm.utils.validation.validator;

import android.widget.TextView;

import com.velsalix.app.avm.utils.validation.Decorator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternValidator extends BaseValidator  {
    private String stringPattern;

    public PatternValidator(String invalidTitle, String invalidMessage, String pattern) {
        super(invalidTitle, invalidMessage);
        this.stringPattern = pattern;
    }

    @Override
    public boolean validate(Decorator decorator, TextView textView) {
        // The expression is compiled on every call, so an invalid one throws
        // PatternSyntaxException here and not in the constructor.
        Pattern pattern = Pattern.compile(stringPattern);
        Matcher matcher = pattern.matcher(textView.getText().toString());
        // matches() requires the whole text to fit the expression, not just a part of it.
        boolean valid = matcher.matches();

        decorator.decorate(this, textView, valid);
        return valid;
    }

    @Override
    public void reset(Decorator decorator, TextView textView) {
        decorator.reset(this, textView);
    }
}
