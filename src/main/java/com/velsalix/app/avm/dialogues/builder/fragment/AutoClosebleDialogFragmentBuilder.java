/*
 * Creates a new AutoCloseableDialogFragment on each buildDialog call and attaches the given
 * settings to it; AutoClosebleConstructor names this class as its builder for auto-closing
 * dialogs.
 */
package com.velsalix.app.avm.dialogues.builder.fragment;

import android.support.v4.app.FragmentActivity;

import com.velsalix.app.avm.dialogues.builder.base.DialogFragmentBuilder;
import com.velsalix.app.avm.dialogues.dialog.fragment.AutoCloseableDialogFragment;

public class AutoClosebleDialogFragmentBuilder extends DialogFragmentBuilder<AutoCloseableDialogFragment.AutoCloseableDialogSettings> {

    public AutoClosebleDialogFragmentBuilder(FragmentActivity activity) {
        super(activity);
    }

	@Override
	public AutoCloseableDialogFragment buildDialog(AutoCloseableDialogFragment.AutoCloseableDialogSettings settings) {
		// Each call returns its own fragment, so reusing one builder for several dialogs gives
		// separate instances.
		AutoCloseableDialogFragment result = new AutoCloseableDialogFragment();
		result.setSettings(settings);
		
		return result;
	}
}
