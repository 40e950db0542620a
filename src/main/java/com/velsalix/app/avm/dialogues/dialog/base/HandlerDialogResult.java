package com.velsalix.app.avm.dialogues.dialog.base;

import android.content.Intent;

/**
 * Interface of transfer results of the dialog
 */
public interface HandlerDialogResult {
    /**
     * Method for transfer results of the dialog
     * @param requestCode - unique key of the dialog needs to determine
     * @param resultCode - unique result code when return the result
     * @param data - user data when return the dialog result
     */
    void onDialogResult(String requestCode, byte resultCode, Intent data);
}
