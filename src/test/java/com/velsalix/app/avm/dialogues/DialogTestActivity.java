/*
 * An empty fragment host whose only job is to receive dialog results. The last request code,
 * result code and data are kept in package fields for DialogsTest to read, with a count of calls.
 */
package com.velsalix.app.avm.dialogues;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.velsalix.R;
import com.velsalix.app.avm.dialogues.dialog.base.HandlerDialogResult;

/** Hosts the dialogs under test and records the last dialog result. */
public class DialogTestActivity extends FragmentActivity implements HandlerDialogResult {

    String requestCode;
    /**
     * Boxed, so null means no result has arrived yet.
     */
    Byte resultCode;
    Intent data;
    /**
     * Lets a test tell one reported result from several.
     */
    int results;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the window the dialogs attach
        // to.
        setTheme(R.style.Theme_AppCompat_Light);
        super.onCreate(savedInstanceState);
        // An empty FrameLayout as content, which tests use as the parent for anchor views.
        setContentView(new FrameLayout(this));
    }

    @Override
    public void onDialogResult(String requestCode, byte resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
        results++;
    }
}
