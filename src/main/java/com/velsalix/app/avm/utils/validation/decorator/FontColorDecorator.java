/*
 * Shows field validity by switching the text colour between two colours given at construction.
 * decorate chooses one from the result, while setInvalid and reset force one each. The validator
 * argument is ignored.
 */
package com.velsalix.app.avm.utils.validation.decorator;

import android.widget.TextView;

import com.velsalix.app.avm.utils.validation.Decorator;
import com.velsalix.app.avm.utils.validation.Validator;

/**
 * Decorator which changes a field color text.
 */
public class FontColorDecorator implements Decorator {

    /**
     * These are colour values passed directly to setTextColor, not resource IDs, unlike the
     * background decorator.
     */
    private final int defaultColor;
    private final int invalidColor;

    /* CONSTRUCTOR */

    public FontColorDecorator(final int defaultColor, final int invalidColor) {
        this.defaultColor = defaultColor;
        this.invalidColor = invalidColor;
    }

    /* GETTERS */

    public int getDefaultColor() {
        return defaultColor;
    }

    public int getInvalidColor() {
        return invalidColor;
    }

    /* COMMAND */

    @Override
    public void decorate(final Validator validator, final TextView v, final boolean valid) {
        // A valid result restores the default colour, so a field corrected after an error is
        // repainted normally.
        if(valid) {
            v.setTextColor(defaultColor);
            return;
        }

        v.setTextColor(invalidColor);
    }

    @Override
    public void setInvalid(final Validator validator, final TextView v) {
        v.setTextColor(invalidColor);
    }

    @Override
    public void reset(final Validator validator, final TextView v) {
        v.setTextColor(defaultColor);
    }
}
