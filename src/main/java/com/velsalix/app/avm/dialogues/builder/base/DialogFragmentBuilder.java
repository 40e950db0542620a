package com.velsalix.app.avm.dialogues.builder.base;

import android.support.v4.app.FragmentActivity;

import com.velsalix.app.avm.dialogues.dialog.base.BaseDialogFragment;
import com.velsalix.app.avm.dialogues.dialog.base.BaseDialogSettings;

/**
 * Builder of the dialogs shown as a {@link BaseDialogFragment}
 *
 * @param <S> settings of the dialog
 */
public abstract class DialogFragmentBuilder<S extends BaseDialogSettings> extends DialogBuilder<S, BaseDialogFragment> {

    public DialogFragmentBuilder(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Made public and narrowed to BaseDialogFragment, so callers get a fragment without a cast.
     */
    @Override
    public abstract BaseDialogFragment buildDialog(S settings);
}
