/*
 * Creates a new InfoDialogFragment on each buildDialog call with the given settings;
 * ErrorConstructor and MessageConstructor both name this class as their builder.
 */
package com.velsalix.app.avm.dialogues.builder.fragment;

import android.support.v4.app.FragmentActivity;

import com.velsalix.app.avm.dialogues.builder.base.DialogFragmentBuilder;
import com.velsalix.app.avm.dialogues.dialog.fragment.InfoDialogFragment;

public class InfoDialogFragmentBuilder extends DialogFragmentBuilder<InfoDialogFragment.InfoDialogSettings> {
    public InfoDialogFragmentBuilder(FragmentActivity activity) {
        super(activity);
    }

	@Override
	public InfoDialogFragment buildDialog(InfoDialogFragment.InfoDialogSettings settings) {
		// A fresh fragment per call, so settings from one build never leak into the next.
		InfoDialogFragment result = new InfoDialogFragment();
		result.setSettings(settings);
		
		return result;
	}
}
