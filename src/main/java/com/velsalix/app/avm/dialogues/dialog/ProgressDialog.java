package com.velsalix.app.avm.dialogues.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velsalix.app.avm.dialogues.dialog.base.HandlerDialogResult;

/**
 * Progress dialog that reports a user cancel through HandlerDialogResult. It saves and restores
 * its state inside a host bundle under keys prefixed with the class name.
 */
public class ProgressDialog extends android.app.ProgressDialog implements DialogInterface.OnCancelListener {

    private static final byte PROGRESS_DIALOG_CANCELED = -10;
    private static final String TAG = ProgressDialog.class.getName();
    private static final String KEY_PROGRESS_DIALOG_STATE = TAG + ".progress_dialog_state";
    private static final String KEY_PROGRESS_DIALOG_REQUEST_CODE = TAG + ".progress_dialog_request_code";

    private HandlerDialogResult handlerDialogResult;
    private String requestCode;

    public ProgressDialog(Context context) {
        super(context);
    }

    public ProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Reads what onSaveInstanceState(Bundle) wrote; the context argument is not used. If the
     * nested bundle is absent, the framework restore is skipped. The request code becomes null
     * when it was not saved.
     */
    public void onRestoreInstanceState(@Nullable Context context, @NonNull Bundle savedInstanceState) {
        Bundle progressDialogState = savedInstanceState.getBundle(KEY_PROGRESS_DIALOG_STATE);
        if (progressDialogState != null) {
            onRestoreInstanceState(progressDialogState);
        }
        requestCode = savedInstanceState.getString(KEY_PROGRESS_DIALOG_REQUEST_CODE);
    }

    /**
     * Save state of progress dialog
     * Example use into onSaveInstanceState:
     * if (progressDialog.isShowing()) {
     * progressDialog.dismiss();
     * }
     * progressDialog.onSaveInstanceState(outState);
     *
     * @param outState - bundle from the activity
     */
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putBundle(KEY_PROGRESS_DIALOG_STATE,  onSaveInstanceState());
        if (requestCode != null) {
            outState.putString(KEY_PROGRESS_DIALOG_REQUEST_CODE, requestCode);
        }
    }

    /**
     * method for show task progress
     *
     * @param title                - title progress dialog
     * @param message              - message for progress dialog
     * @param requestCode          - request for dialog result(can be null to use progressDialog as loadingIndicator)
     * @param handlerDialogResult  - interface for result dialog(can be null to use progressDialog as loadingIndicator)
     */
    public void showProgressDialog(
            @Nullable String title,
            String message,
            @Nullable String requestCode,
            @Nullable HandlerDialogResult handlerDialogResult
    ) {
        this.requestCode = requestCode;
        this.handlerDialogResult = handlerDialogResult;
        if (title != null) {
            setTitle(title);
        }
        setMessage(message);
        setCanceledOnTouchOutside(false);
        // Cancel is allowed only when both a request code and a handler exist, so every cancel can
        // be reported. Otherwise this is a plain loading indicator that the user cannot close.
        if (this.requestCode != null && this.handlerDialogResult != null) {
            setCancelable(true);
            setOnCancelListener(this);
        } else {
            setCancelable(false);
        }
        show();
    }

    public String getRequestCode() {
        return requestCode;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Fires only for a cancel, and reports the fixed code -10 with no data.
        if (requestCode != null && handlerDialogResult != null) {
            handlerDialogResult.onDialogResult(requestCode, PROGRESS_DIALOG_CANCELED, null);
        }
    }
}
