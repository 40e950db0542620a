/*
 * Checks that SoftKeyboardControl.show raises the soft keyboard for the focused field only after a
 * delay and moves the cursor to the end of the text. It also checks that hide lowers the keyboard
 * after exactly the delay it is given. The main looper is advanced by hand so each delay can be
 * measured to the millisecond.
 */
package com.velsalix.app.avm.utils.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.velsalix.app.avm.dialogues.tools.SoftKeyboardControl;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInputMethodManager;

@RunWith(RobolectricTestRunner.class)
public class SoftKeyboardControlTest {

    @Test
    public void showsTheKeyboardForTheFocusedFieldAfterItsDelayAndHidesIt() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EditText field = new EditText(activity);
        activity.setContentView(field);
        field.setText("Imagine");
        field.requestFocus();
        // The shadow's focus is set as well, so the activity reports this field as the focused
        // view.
        shadowOf(activity).setCurrentFocus(field);
        field.setSelection(0);
        ShadowInputMethodManager keyboard =
                shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE));

        SoftKeyboardControl.show(activity);
        // Nothing shows until posted work runs; advancing the looper by 100 ms is enough for the
        // show delay.
        assertFalse(keyboard.isSoftInputVisible());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(keyboard.isSoftInputVisible());
        // The selection was set to 0 above, and the end of the seven-character text is 7.
        assertEquals("the cursor goes to the end of the text", 7, field.getSelectionStart());

        SoftKeyboardControl.hide(activity, 300);
        // At 299 of 300 ms the keyboard is still up, and the last millisecond shows that hide
        // waits the full delay and no longer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(299));
        assertTrue(keyboard.isSoftInputVisible());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(keyboard.isSoftInputVisible());
    }
}
