/*
 * Creates a new InputDialogFragment on each buildDialog call and attaches the given settings; the
 * constructor's activity is only passed on to DialogFragmentBuilder.
 */
package com.velsalix.app.avm.dialogues.builder.fragment;

import android.support.v4.app.FragmentActivity;

import com.velsalix.app.avm.dialogues.builder.base.DialogFragmentBuilder;
import com.velsalix.app.avm.dialogues.dialog.fragment.InputDialogFragment;

public class InputDialogFragmentBuilder extends DialogFragmentBuilder<InputDialogFragment.InputDialogSettings> {
    public InputDialogFragmentBuilder(FragmentActivity activity) {
        super(activity);
    }

	@Override
	public InputDialogFragment buildDialog(InputDialogFragment.InputDialogSettings settings) {
		// One new instance per call keeps each dialog's settings separate.
		InputDialogFragment result = new InputDialogFragment();
		result.setSettings(settings);
		
		return result;
	}
}
