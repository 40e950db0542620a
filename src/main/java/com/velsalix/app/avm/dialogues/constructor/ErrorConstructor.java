/*
 * Turns a BaseException into settings for an info dialog, taking its title and user message from
 * the error. A GPSException gets two buttons, cancel then retry, while any other error gets a
 * single OK button. show uses the error's own request code rather than a stored one, and
 * InfoDialogFragmentBuilder is named as the builder.
 */
package com.velsalix.app.avm.dialogues.constructor;

import android.support.v4.app.FragmentActivity;

import com.velsalix.R;
import com.velsalix.app.avm.core.AVMApplication;
import com.velsalix.app.avm.core.BaseException;
import com.velsalix.app.avm.dialogues.builder.base.DialogBuilder;
import com.velsalix.app.avm.dialogues.builder.fragment.InfoDialogFragmentBuilder;
import com.velsalix.app.avm.dialogues.dialog.base.BaseDialogFragment;
import com.velsalix.app.avm.dialogues.dialog.base.HandlerDialogResult;
import com.velsalix.app.avm.dialogues.dialog.fragment.InfoDialogFragment;
import com.velsalix.app.avm.utils.location.GPSException;

public class ErrorConstructor implements DialogConstructor<InfoDialogFragment.InfoDialogSettings, BaseDialogFragment> {

    public static final String TAG = "ErrorConstructor";
    private BaseException error;
    private FragmentActivity activity;
    private HandlerDialogResult handlerDialogResult;

    public ErrorConstructor(BaseException error, FragmentActivity activity) {
        this.error = error;
        this.activity = activity;
    }

    public ErrorConstructor(BaseException error, FragmentActivity activity,
            HandlerDialogResult handlerDialogResult) {
        this.error = error;
        this.activity = activity;
        this.handlerDialogResult = handlerDialogResult;
    }

    @Override
    public InfoDialogFragment.InfoDialogSettings constructSettings() {
        InfoDialogFragment.InfoDialogSettings result = new InfoDialogFragment.InfoDialogSettings();

        // The error's title and user message are read when the settings are built, not when the
        // constructor runs.
        result.reloadText(error.getTitle(), error.getUserMessage());
        // Example: a GPSException yields the buttons in order cancel, retry; any other
        // BaseException yields only OK. Button labels come from the application instance, which
        // must exist when this runs.
        if (error instanceof GPSException){
            result.setButtonText(new String[]{
                            AVMApplication.getInstance().getString(android.R.string.cancel),
                            AVMApplication.getInstance().getString(R.string.btn_dialog_retry)}
            );
        } else {
            result.setButtonText(new String[]{
                    AVMApplication.getInstance().getString(android.R.string.ok)}
            );
        }
        return result;
    }

    @Override
    public Class<? extends DialogBuilder<InfoDialogFragment.InfoDialogSettings, BaseDialogFragment>> getDialogBuilderClass() {
        return InfoDialogFragmentBuilder.class;
    }

    @Override
    public void show(BaseDialogFragment fragment) {
        // With the two-argument constructor handlerDialogResult stays null and is passed as null;
        // the request code always comes from the error object.
        fragment.show(activity.getSupportFragmentManager(), error.getRequestCode(),
                handlerDialogResult);
    }
}
