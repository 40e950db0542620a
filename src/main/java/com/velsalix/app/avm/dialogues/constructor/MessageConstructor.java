/*
 * Holds the message, optional title, button labels, request code and result handler for an info
 * dialog. constructSettings copies these fields into InfoDialogSettings through chained setters,
 * getDialogBuilderClass names InfoDialogFragmentBuilder, and show puts a built fragment on the
 * activity's support fragment manager. Only the five- and six-argument constructors set a request
 * code and handler; in all other cases both are passed to the fragment as null.
 */
package com.velsalix.app.avm.dialogues.constructor;

import android.support.v4.app.FragmentActivity;

import com.velsalix.app.avm.core.AVMApplication;
import com.velsalix.app.avm.dialogues.builder.base.DialogBuilder;
import com.velsalix.app.avm.dialogues.builder.fragment.InfoDialogFragmentBuilder;
import com.velsalix.app.avm.dialogues.dialog.base.BaseDialogFragment;
import com.velsalix.app.avm.dialogues.dialog.base.HandlerDialogResult;
import com.velsalix.app.avm.dialogues.dialog.fragment.InfoDialogFragment;

public class MessageConstructor implements DialogConstructor<InfoDialogFragment.InfoDialogSettings, BaseDialogFragment>{

    private String message;
    private String title;
    /**
     * Initialised before any constructor body runs, so AVMApplication.getInstance() must already
     * be available when the object is created; the default labels are cancel then OK, and only the
     * constructors that take buttonText replace them.
     */
    private String[] buttonText =
            new String[]{AVMApplication.getInstance().getString(android.R.string.cancel),
                    AVMApplication.getInstance().getString(android.R.string.ok)};
    private FragmentActivity activity;
    private HandlerDialogResult handlerDialogResult;
    private String requestCode;

    public MessageConstructor(String message, FragmentActivity activity) {
        this.message = message;
        this.activity = activity;
    }

    /**
     * Without a requestCode or handler, show passes null for both.
     */
    public MessageConstructor(String message, String title, FragmentActivity activity) {
        this.message = message;
        this.title = title;
        this.activity = activity;
    }

    public MessageConstructor(String message, String title, FragmentActivity activity,
            String requestCode, HandlerDialogResult handlerDialogResult) {
        this.message = message;
        this.title = title;
        this.activity = activity;
        this.requestCode = requestCode;
        this.handlerDialogResult = handlerDialogResult;
    }

    public MessageConstructor(String message, String title, String[] buttonText, FragmentActivity activity) {
        this.message = message;
        this.title = title;
        this.buttonText = buttonText;
        this.activity = activity;
    }

    public MessageConstructor(String message, String title, String[] buttonText,
            FragmentActivity activity, String requestCode, HandlerDialogResult handlerDialogResult) {
        this.message = message;
        this.title = title;
        this.buttonText = buttonText;
        this.activity = activity;
        this.requestCode = requestCode;
        this.handlerDialogResult = handlerDialogResult;
    }

    /**
     * No title here, so it stays null and goes to the settings as null.
     */
    public MessageConstructor(String message, String[] buttonText, FragmentActivity activity) {
        this.message = message;
        this.buttonText = buttonText;
        this.activity = activity;
    }

    @Override
    public InfoDialogFragment.InfoDialogSettings constructSettings() {
        // Fields are read at this call, so the settings reflect the values set by whichever
        // constructor was used, with null for any title not supplied.
        return new InfoDialogFragment.InfoDialogSettings()
                .setTitle(title)
                .setMessage(message)
                .setButtonText(buttonText);
    }

    @Override
    public Class<? extends DialogBuilder<InfoDialogFragment.InfoDialogSettings, BaseDialogFragment>> getDialogBuilderClass() {
        return InfoDialogFragmentBuilder.class;
    }

    /**
     * Assumes activity is non-null; requestCode and handlerDialogResult may be null depending on
     * the constructor used.
     */
    @Override
    public void show(BaseDialogFragment fragment) {
        fragment.show(activity.getSupportFragmentManager(),
                requestCode, handlerDialogResult);
    }
}
