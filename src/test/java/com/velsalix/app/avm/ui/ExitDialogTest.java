package com.velsalix.app.avm.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.velsalix.R;
import com.velsalix.app.avm.dialogues.dialog.fragment.InfoDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {

    private static void answer(FragmentActivity activity, int buttonId) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof InfoDialogFragment && f.isAdded()) {
                ((InfoDialogFragment) f).getDialog().findViewById(buttonId).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no exit dialog");
    }

    @Test
    public void exitDialogClosesTheApplicationOnlyOnYes() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        activity.closeApplicationWithDialog();
        answer(activity, R.id.dialog_info_btn_one); // no
        assertFalse(activity.isFinishing());
        activity.closeApplicationWithDialog();
        answer(activity, R.id.dialog_info_btn_two); // yes
        assertTrue(activity.isFinishing());

        ActionBarTestActivity actionBar = Robolectric.buildActivity(ActionBarTestActivity.class).setup().get();
        actionBar.closeApplicationWithDialog();
        answer(actionBar, R.id.dialog_info_btn_two);
        assertTrue(actionBar.isFinishing());
    }
}
