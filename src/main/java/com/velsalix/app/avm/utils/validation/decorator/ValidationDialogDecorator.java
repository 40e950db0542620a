/*
 * Reports a failed check by loading the validator's title and message into one ValidationDialog
 * held for the object's lifetime and showing it for the field that failed. A valid result does
 * nothing, and setInvalid and reset are empty, so makeAllValid and makeAllInvalid leave this
 * dialog alone.
 */
package com.velsalix.app.avm.utils.validation.decorator;

import android.widget.TextView;

import com.velsalix.app.avm.dialogues.dialog.ValidationDialog;
import com.velsalix.app.avm.utils.validation.Decorator;
import com.velsalix.app.avm.utils.validation.Validator;

/**
 * Show reason unprocessed action through a {@link ValidationDialog}.
 */
public class ValidationDialogDecorator implements Decorator {

    /* VARIABLE */

    private boolean isEnableMessageTitle;
    private ValidationDialog validationDialog;

    /* CONSTRUCTOR */

    public ValidationDialogDecorator(final ValidationDialog validationDialog) {
        // This constructor shows the title by default.
        isEnableMessageTitle = true;
        this.validationDialog = validationDialog;
    }

    public ValidationDialogDecorator(final ValidationDialog validationDialog, final boolean isEnableMessageTitle) {
        this.validationDialog = validationDialog;
        this.isEnableMessageTitle = isEnableMessageTitle;
    }

    /* COMMAND */

    @Override
    public void decorate(final Validator validator, final TextView tv, final boolean valid) {
        if(valid) return;

        final ValidationDialog.ValidationDialogSettings settings = validationDialog.getSettings();

        // When titles are turned off, only the message is reloaded. The settings are reused, so
        // each failure replaces the text of the previous one.
        if(isEnableMessageTitle) settings.reloadText(validator.getInvalidTitle(), validator.getInvalidMessage());
        else settings.reloadMessage(validator.getInvalidMessage());

        // The failing field is passed to show, unlike the fragment variant, which needs an
        // activity's fragment manager.
        validationDialog.show(tv);
    }

    @Override
    public void setInvalid(final Validator validator, final TextView tv) {
    }

    @Override
    public void reset(final Validator validator, final TextView tv) {
    }
}
