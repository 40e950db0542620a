/*
 * Reports a failed check by writing the validator's title and message into the settings of one
 * InfoDialogFragment held for the object's lifetime, then showing it through the current
 * activity's support fragment manager. A valid result does nothing. setInvalid and reset are
 * empty, so makeAllInvalid and makeAllValid show nothing through this decorator.
 */
package com.velsalix.app.avm.utils.validation.decorator;

import android.widget.TextView;

import com.velsalix.app.avm.core.AVMApplication;
import com.velsalix.app.avm.dialogues.dialog.fragment.InfoDialogFragment;
import com.velsalix.app.avm.utils.validation.Decorator;
import com.velsalix.app.avm.utils.validation.Validator;

/**
 * Show reason unprocessed action through a {@link InfoDialogFragment}.
 */
public class InfoDialogDecorator implements Decorator {

    /* VARIABLE */

    private boolean isEnableMessageTitle;
    private InfoDialogFragment infoDialog;

    /* CONSTRUCTOR */

    public InfoDialogDecorator(final InfoDialogFragment infoDialog) {
        // This constructor shows the title by default.
        isEnableMessageTitle = true;
        this.infoDialog = infoDialog;
    }

    public InfoDialogDecorator(final InfoDialogFragment infoDialog, final boolean isEnableMessageTitle) {
        this.infoDialog = infoDialog;
        this.isEnableMessageTitle = isEnableMessageTitle;
    }

    /* COMMAND */

    @Override
    public void decorate(final Validator validator, final TextView tv, final boolean valid) {
        if(valid) return;

        // The same settings object is overwritten on every failure, so the dialog always shows the
        // latest validator's text.
        final InfoDialogFragment.InfoDialogSettings settings = infoDialog.getSettings();

        // When titles are turned off, only the message is reloaded.
        if(isEnableMessageTitle) settings.reloadText(validator.getInvalidTitle(), validator.getInvalidMessage());
        else settings.reloadMessage(validator.getInvalidMessage());

        // A single button labelled with the platform's OK string.
        settings.setButtonText(new String[] {
            AVMApplication.getInstance().getString(android.R.string.ok)
        });
        // The dialog cannot be cancelled, and keyboard state saving is turned on before it is
        // shown.
        settings.setCancelable(false);
        settings.setKeyboardSaveState(true);

        // AVMApplication must have a current activity at this moment, because its support fragment
        // manager hosts the dialog.
        infoDialog.show(AVMApplication.getInstance().getCurrentActivity().getSupportFragmentManager());
    }

    @Override
    public void setInvalid(final Validator validator, final TextView tv) {
    }

    @Override
    public void reset(final Validator validator, final TextView tv) {
    }
}
