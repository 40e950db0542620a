/*
 * Shows field validity by switching the field's background between two drawable resource IDs given
 * at construction. decorate chooses a background from the result, while setInvalid and reset force
 * one state each. The validator argument is ignored.
 */
package com.velsalix.app.avm.utils.validation.decorator;

import android.widget.TextView;

import com.velsalix.app.avm.utils.validation.Decorator;
import com.velsalix.app.avm.utils.validation.Validator;

/**
 * Decorator which changes a field background.
 */
public class BackgroundDecorator implements Decorator {

    /**
     * These are resource IDs passed to setBackgroundResource, not colour values.
     */
    private final int defaultBackground;
    private final int invalidBackground;

    /* CONSTRUCTOR */

    public BackgroundDecorator(final int defaultBackground, final int invalidBackground) {
        this.defaultBackground = defaultBackground;
        this.invalidBackground = invalidBackground;
    }

    /* GETTERS */

    public int getDefaultBackground() {
        return defaultBackground;
    }

    public int getInvalidBackground() {
        return invalidBackground;
    }

    /* COMMAND */

    @Override
    public void decorate(final Validator validator, final TextView editText, final boolean valid) {
        // A valid result restores the default background, so a field corrected after an error
        // loses the invalid look.
        if(valid) {
            editText.setBackgroundResource(defaultBackground);
            return;
        }

        editText.setBackgroundResource(invalidBackground);
    }

    @Override
    public void setInvalid(final Validator validator, final TextView editText) {
        editText.setBackgroundResource(invalidBackground);
    }

    @Override
    public void reset(final Validator validator, final TextView editText) {
        editText.setBackgroundResource(defaultBackground);
    }
}
