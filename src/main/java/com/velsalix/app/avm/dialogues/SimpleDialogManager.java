package com.velsalix.app.avm.dialogues;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.velsalix.app.avm.dialogues.constructor.MessageConstructor;
import com.velsalix.app.avm.dialogues.director.DialogManager;

/**
 * Shows simple dialogs without a result
 */
public final class SimpleDialogManager {

    private SimpleDialogManager() {

    }

    /**
     * Shows an alert with one OK button
     *
     * @param context - the FragmentActivity that shows the alert as a dialog fragment
     * @param title   - title of the alert
     * @param message - message of the alert
     */
    public static void showAlert(Context context, String title, String message) {
        // Throws ClassCastException if the context is not a FragmentActivity.
        FragmentActivity activity = (FragmentActivity) context;
        // The button texts form an array, and a single entry gives the alert exactly one button.
        new DialogManager(activity).showDialog(new MessageConstructor(message, title,
                new String[]{activity.getString(android.R.string.ok)}, activity));
    }
}
