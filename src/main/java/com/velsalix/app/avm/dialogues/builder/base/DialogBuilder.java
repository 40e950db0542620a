package com.velsalix.app.avm.dialogues.builder.base;

import android.app.Activity;

import com.velsalix.app.avm.dialogues.dialog.base.BaseDialogSettings;

/**
 * Builds a dialog of type T from its settings. {@link com.velsalix.app.avm.dialogues.director.DialogManager}
 * creates a builder through its only constructor (taking the activity) and keeps one per class,
 * so every call of {@link #getDialog(BaseDialogSettings)} must give a new dialog.
 *
 * @param <S> settings of the dialog
 * @param <T> the dialog
 */
public abstract class DialogBuilder<S extends BaseDialogSettings, T> {

    protected final Activity activity;

    public DialogBuilder(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param settings - settings of the dialog
     * @return a new dialog built from the settings
     */
    public T getDialog(S settings) {
        // The builder is kept and reused, so this must not hand back a dialog returned by an
        // earlier call.
        return buildDialog(settings);
    }

    /**
     * Called with the settings passed to getDialog; each call must create a new dialog.
     */
    protected abstract T buildDialog(S settings);
}
