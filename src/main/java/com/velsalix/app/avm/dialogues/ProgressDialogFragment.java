/*
 * Wraps an indeterminate progress dialog in a dialog fragment, so the fragment manager owns and
 * restores it. Callers create it with createInstance, show it under one fixed tag and dismiss it
 * when the work ends.
 */
package com.velsalix.app.avm.dialogues;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.velsalix.app.avm.dialogues.dialog.ProgressDialog;

/**
 * A non-cancelable, indeterminate {@link ProgressDialog} kept by the fragment manager
 */
public class ProgressDialogFragment extends DialogFragment {

    private static final String TAG = ProgressDialogFragment.class.getName();

    public static ProgressDialogFragment createInstance() {
        return new ProgressDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment's cancelable flag also governs its dialog, so the back key cannot close it.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        // Taps outside the dialog are ignored too, so only code can end it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public void show(FragmentManager fragmentManager) {
        // Every instance is shown under the same tag, the class name.
        show(fragmentManager, TAG);
    }

    @Override
    public void dismiss() {
        // Returns without effect when the fragment is not attached, for example when dismiss comes
        // before show or after removal.
        if (!isAdded()) {
            return;
        }
        super.dismiss();
    }
}
