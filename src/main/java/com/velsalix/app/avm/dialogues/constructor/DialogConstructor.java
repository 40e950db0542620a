/*
 * Supplies settings of type S, names the DialogBuilder class producing dialog T, and shows a built
 * T.
 */
package com.velsalix.app.avm.dialogues.constructor;

import com.velsalix.app.avm.dialogues.builder.base.DialogBuilder;
import com.velsalix.app.avm.dialogues.dialog.base.BaseDialogSettings;

public interface DialogConstructor<S extends BaseDialogSettings, T> {

    S constructSettings();

    Class<? extends DialogBuilder<S, T>> getDialogBuilderClass();

    void show(T fragment);
}
