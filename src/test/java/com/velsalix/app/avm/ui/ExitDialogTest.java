/*
 * Checks the exit dialog on the plain base activity and on the action-bar activity. The first
 * button leaves the activity running and the second finishes it. The shown dialog is found among
 * the activity's fragments and clicked as a user would.
 */
package com.velsalix.app.avm.ui;

import static com.velsalix.app.avm.ui.UiTestUtils.assertShown;
import static com.velsalix.app.avm.ui.UiTestUtils.click;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velsalix.R;
import com.velsalix.app.avm.dialogues.dialog.fragment.InfoDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {

    @Test
    public void exitDialogClosesTheApplicationOnlyOnYes() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        activity.closeApplicationWithDialog();
        click(assertShown(activity, InfoDialogFragment.class), R.id.dialog_info_btn_one); // no
        assertFalse(activity.isFinishing());
        // The dialog is opened a second time, this time to try the second button.
        activity.closeApplicationWithDialog();
        click(assertShown(activity, InfoDialogFragment.class), R.id.dialog_info_btn_two); // yes
        assertTrue(activity.isFinishing());

        // The action-bar base must behave the same way; only the finishing path is checked here.
        ActionBarTestActivity actionBar = Robolectric.buildActivity(ActionBarTestActivity.class).setup().get();
        actionBar.closeApplicationWithDialog();
        click(assertShown(actionBar, InfoDialogFragment.class), R.id.dialog_info_btn_two);
        assertTrue(actionBar.isFinishing());
    }
}
