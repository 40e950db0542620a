/*
 * Creates a new ActionDialogFragment on each buildDialog call and attaches the given settings to
 * it; the activity taken by the constructor is only passed on to DialogFragmentBuilder.
 */
package com.velsalix.app.avm.dialogues.builder.fragment;

import android.support.v4.app.FragmentActivity;

import com.velsalix.app.avm.dialogues.builder.base.DialogFragmentBuilder;
import com.velsalix.app.avm.dialogues.dialog.fragment.ActionDialogFragment;

public class ActionDialogFragmentBuilder extends DialogFragmentBuilder<ActionDialogFragment.ActionDialogSettings> {
    public ActionDialogFragmentBuilder(FragmentActivity activity) {
        super(activity);
    }

	@Override
	public ActionDialogFragment buildDialog(ActionDialogFragment.ActionDialogSettings settings) {
		// A fresh instance per call keeps one build's settings from reaching another dialog.
		ActionDialogFragment result = new ActionDialogFragment();
		result.setSettings(settings);
		
		return result;
	}
}
