/*
 * Creates a new ChooseImageDialogFragment on each buildDialog call and attaches the given
 * settings; the activity taken by the constructor is only handed on to DialogFragmentBuilder.
 */
package com.velsalix.app.avm.dialogues.builder.fragment;

import android.support.v4.app.FragmentActivity;

import com.velsalix.app.avm.dialogues.builder.base.DialogFragmentBuilder;
import com.velsalix.app.avm.dialogues.dialog.fragment.ChooseImageDialogFragment;

public class ChooseImageDialogFragmentBuilder extends DialogFragmentBuilder<ChooseImageDialogFragment.ChooseImageDialogSettings> {
    public ChooseImageDialogFragmentBuilder(FragmentActivity activity) {
        super(activity);
    }

	@Override
	public ChooseImageDialogFragment buildDialog(ChooseImageDialogFragment.ChooseImageDialogSettings settings) {
		// A separate instance per call keeps each dialog's settings apart, even when one builder
		// is reused.
		ChooseImageDialogFragment result = new ChooseImageDialogFragment();
		result.setSettings(settings);
		
		return result;
	}
}
