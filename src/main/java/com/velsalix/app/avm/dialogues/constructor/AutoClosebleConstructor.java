/*
 * Holds the text, display time, request code and result handler for an auto-closing dialog.
 * constructSettings turns the title, message and time into AutoCloseableDialogSettings,
 * getDialogBuilderClass names AutoClosebleDialogFragmentBuilder as the class that makes the
 * fragment, and show places an already built fragment on the activity's support fragment manager
 * together with the stored request code and handler. Nothing here calls these three methods
 * itself, so the caller decides their order.
 */
package com.velsalix.app.avm.dialogues.constructor;

import android.support.v4.app.FragmentActivity;

import com.velsalix.app.avm.dialogues.builder.base.DialogBuilder;
import com.velsalix.app.avm.dialogues.builder.fragment.AutoClosebleDialogFragmentBuilder;
import com.velsalix.app.avm.dialogues.dialog.base.BaseDialogFragment;
import com.velsalix.app.avm.dialogues.dialog.base.HandlerDialogResult;
import com.velsalix.app.avm.dialogues.dialog.fragment.AutoCloseableDialogFragment;

public class AutoClosebleConstructor implements DialogConstructor<AutoCloseableDialogFragment.AutoCloseableDialogSettings, BaseDialogFragment> {

    private String message;
    private String title;
    private FragmentActivity activity;
    private HandlerDialogResult handlerDialogResult;
    private String requestCode;
    /**
     * Starts at the settings class default, and only the constructors that take timeShowing
     * replace it.
     */
    private int timeShowing = AutoCloseableDialogFragment.AutoCloseableDialogSettings.DEFAULT_TIME_SHOWING;

    public AutoClosebleConstructor(String message, FragmentActivity activity) {
        this.message = message;
        this.activity = activity;
    }

    public AutoClosebleConstructor(String message, String title, int timeShowing, FragmentActivity activity) {
        this.message = message;
        this.title = title;
        this.timeShowing = timeShowing;
        this.activity = activity;
    }

    public AutoClosebleConstructor(String message, String title, FragmentActivity activity) {
        this.message = message;
        this.title = title;
        this.activity = activity;
    }

    /**
     * With a handler but no explicit request code, the fully qualified name of this class is used
     * as the code, so every dialog built through this constructor shares it.
     */
    public AutoClosebleConstructor(String message, String title, FragmentActivity activity, HandlerDialogResult handlerDialogResult) {
        this.message = message;
        this.title = title;
        this.activity = activity;
        this.handlerDialogResult = handlerDialogResult;
        this.requestCode = AutoClosebleConstructor.class.getName();
    }

    public AutoClosebleConstructor(String message, String title, FragmentActivity activity, HandlerDialogResult handlerDialogResult, String requestCode, int timeShowing) {
        this.message = message;
        this.title = title;
        this.activity = activity;
        this.handlerDialogResult = handlerDialogResult;
        this.requestCode = requestCode;
        this.timeShowing = timeShowing;
    }

    @Override
    public AutoCloseableDialogFragment.AutoCloseableDialogSettings constructSettings() {
        return new AutoCloseableDialogFragment.AutoCloseableDialogSettings()
                .setTitle(title)
                .setMessage(message)
                .setTimeShowing(timeShowing);
    }

    @Override
    public Class<? extends DialogBuilder<AutoCloseableDialogFragment.AutoCloseableDialogSettings, BaseDialogFragment>> getDialogBuilderClass() {
        return AutoClosebleDialogFragmentBuilder.class;
    }

    /**
     * The two- and three-argument constructors and the four-argument constructor with timeShowing
     * leave requestCode and handlerDialogResult null, and they are passed on to the fragment as
     * null; activity must not be null here.
     */
    @Override
    public void show(BaseDialogFragment dialog) {
        dialog.show(activity.getSupportFragmentManager(), requestCode, handlerDialogResult);
    }
}
