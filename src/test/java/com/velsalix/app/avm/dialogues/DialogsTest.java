/*
 * Drives the dialog framework under Robolectric against a DialogTestActivity that records each
 * result. Dialogs are built through DialogManager builders or constructors, or created directly,
 * then shown with the activity as result handler. The main looper is run so fragment transactions
 * and timers happen, a button is clicked, and the request code, result code and extras the
 * activity got are checked. Each check reads the activity's last recorded result, which the next
 * dialog's result overwrites, so order within a test matters.
 */
package com.velsalix.app.avm.dialogues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velsalix.R;
import com.velsalix.app.avm.dialogues.builder.fragment.ActionDialogFragmentBuilder;
import com.velsalix.app.avm.dialogues.builder.fragment.ChooseImageDialogFragmentBuilder;
import com.velsalix.app.avm.dialogues.builder.fragment.InfoDialogFragmentBuilder;
import com.velsalix.app.avm.dialogues.builder.fragment.InputDialogFragmentBuilder;
import com.velsalix.app.avm.dialogues.constructor.AutoClosebleConstructor;
import com.velsalix.app.avm.dialogues.constructor.ErrorConstructor;
import com.velsalix.app.avm.dialogues.constructor.MessageConstructor;
import com.velsalix.app.avm.dialogues.dialog.ProgressDialog;
import com.velsalix.app.avm.dialogues.dialog.ValidationDialog;
import com.velsalix.app.avm.dialogues.dialog.base.BaseDialogFragment;
import com.velsalix.app.avm.dialogues.dialog.fragment.ActionDialogFragment;
import com.velsalix.app.avm.dialogues.dialog.fragment.ChooseImageDialogFragment;
import com.velsalix.app.avm.dialogues.dialog.fragment.InfoDialogFragment;
import com.velsalix.app.avm.dialogues.dialog.fragment.InputDialogFragment;
import com.velsalix.app.avm.dialogues.director.DialogManager;
import com.velsalix.app.avm.ui.UiTestUtils;
import com.velsalix.app.avm.utils.location.GPSException;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * Built anew in setUp, so no result or dialog leaks between tests.
     */
    private DialogTestActivity activity;
    private DialogManager dialogManager;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume so its fragment manager can
        // commit the shows.
        activity = Robolectric.buildActivity(DialogTestActivity.class).setup().get();
        dialogManager = new DialogManager(activity);
    }

    /**
     * Runs tasks posted to the main looper, such as the transaction a fragment show commits, which
     * is not applied at once.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The int is cast to byte and boxed to match the activity's Byte field; a null field, meaning
     * no result, fails the check.
     */
    private void assertResult(String requestCode, int resultCode) {
        assertEquals(requestCode, activity.requestCode);
        assertEquals(Byte.valueOf((byte) resultCode), activity.resultCode);
    }

    @Test
    public void builderGivesNewDialogEachTimeAndInfoResultReachesHandler() {
        InfoDialogFragment.InfoDialogSettings settings = new InfoDialogFragment.InfoDialogSettings()
                .setMessage("message").setButtonText(new String[]{"no", "yes"});
        // Each constructDialog call with the same settings must give a distinct fragment, so one
        // shown dialog shares no state with the next.
        BaseDialogFragment dialog = dialogManager.constructDialog(InfoDialogFragmentBuilder.class, settings);
        assertNotSame(dialog, dialogManager.constructDialog(InfoDialogFragmentBuilder.class, settings));

        // The tag "info" becomes the request code reported to the activity, the third argument's
        // handler.
        dialog.show(activity.getSupportFragmentManager(), "info", activity);
        // The dialog's views exist only once the show transaction has run, so the click must
        // follow this idle.
        idle();
        UiTestUtils.click(dialog, R.id.dialog_info_btn_one);

        assertResult("info", InfoDialogFragment.RESULT_CODE_FIRST_BUTTON);
        // A button click also removes the dialog from the fragment manager.
        assertFalse(dialog.isAdded());
    }

    @Test
    public void messageAndErrorConstructorsShowInfoDialogs() {
        // showDialog builds and shows the fragment itself; the request code "message" is the one
        // passed here.
        dialogManager.showDialog(new MessageConstructor("message", "title",
                new String[]{"no", "yes"}, activity, "message", activity));
        BaseDialogFragment message = UiTestUtils.assertShown(activity, BaseDialogFragment.class);
        assertEquals("title", ((TextView) message.getDialog().findViewById(R.id.dialog_info_txt_title)).getText().toString());
        UiTestUtils.click(message, R.id.dialog_info_btn_two);
        assertResult("message", InfoDialogFragment.RESULT_CODE_SECOND_BUTTON);

        // A GPS error offers Retry as its second button
        dialogManager.showDialog(new ErrorConstructor(new GPSException(), activity, activity));
        BaseDialogFragment error = UiTestUtils.assertShown(activity, BaseDialogFragment.class);
        assertEquals(activity.getString(R.string.btn_dialog_retry),
                ((Button) error.getDialog().findViewById(R.id.dialog_info_btn_two)).getText().toString());
        UiTestUtils.click(error, R.id.dialog_info_btn_two);
        // The request code comes from GPSException's own requestCode, not from the test.
        assertResult(GPSException.requestCode, InfoDialogFragment.RESULT_CODE_SECOND_BUTTON);
    }

    @Test
    public void actionAndInputDialogsReturnTheirButtonAndText() {
        // Three button texts give a third button, whose click reports RESULT_CODE_THIRD_BUTTON.
        BaseDialogFragment action = dialogManager.constructDialog(ActionDialogFragmentBuilder.class,
                new ActionDialogFragment.ActionDialogSettings().setButtonText(new String[]{"a", "b", "c"}));
        action.show(activity.getSupportFragmentManager(), "action", activity);
        idle();
        UiTestUtils.click(action, R.id.dialog_action_btn_three);
        assertResult("action", ActionDialogFragment.RESULT_CODE_THIRD_BUTTON);

        BaseDialogFragment input = dialogManager.constructDialog(InputDialogFragmentBuilder.class,
                new InputDialogFragment.InputDialogSettings().setButtonText(new String[]{"cancel", "ok"}));
        input.show(activity.getSupportFragmentManager(), "input", activity);
        // After this idle the input field exists, so text can be typed before the second button is
        // clicked.
        idle();
        ((EditText) input.getDialog().findViewById(R.id.dialog_input_edt_message)).setText("typed");
        UiTestUtils.click(input, R.id.dialog_input_btn_two);
        assertResult("input", InputDialogFragment.RESULT_CODE_SECOND_BUTTON);
        // The typed text reaches the handler in the result Intent under KEY_BUNDLE_INPUT_TEXT.
        assertEquals("typed", activity.data.getStringExtra(InputDialogFragment.KEY_BUNDLE_INPUT_TEXT));
    }

    @Test
    public void autoCloseableDialogClosesItselfAfterItsTime() {
        // The last argument is the close delay, which the one second advanced below must cover.
        dialogManager.showDialog(new AutoClosebleConstructor("message", "title", activity, activity, "auto", 1));
        BaseDialogFragment dialog = UiTestUtils.assertShown(activity, BaseDialogFragment.class);
        // Before any time passes, no result has been reported.
        assertNull(activity.resultCode);

        // Advancing the looper clock one second fires the close timer; the idle after it runs what
        // the close posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idle();

        // Closing on its own reports result code 0 under the request code "auto".
        assertResult("auto", 0);
        assertFalse(dialog.isAdded());
    }

    @Test
    public void chooseImageDialogReturnsThePickedImage() throws Exception {
        // A real 4x4 red PNG is written so the picked file exists and decodes like a gallery
        // image.
        File image = File.createTempFile("picked", ".png");
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BaseDialogFragment dialog = dialogManager.constructDialog(ChooseImageDialogFragmentBuilder.class,
                new ChooseImageDialogFragment.ChooseImageDialogSettings().loadDefaultString());
        dialog.show(activity.getSupportFragmentManager(), "image", activity);
        idle();
        // The library button starts a pick activity for result, which the shadow captures instead
        // of launching.
        UiTestUtils.click(dialog, R.id.dialog_choose_image_btn_choose_library);

        ShadowActivity shadowActivity = shadowOf(activity);
        Intent pick = shadowActivity.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Delivers RESULT_OK with the file's Uri as a picker would; the dialog turns it into a
        // path extra.
        shadowActivity.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        idle();

        assertResult("image", ChooseImageDialogFragment.RESULT_CODE_OK);
        // The reported path is the absolute path of the file behind the returned Uri.
        assertEquals(image.getAbsolutePath(), activity.data.getStringExtra(ChooseImageDialogFragment.KEY_PATH));
    }

    @Test
    public void validationDialogReportsItsDismiss() {
        // The anchor is added to the FrameLayout content so the popup has a view in the window to
        // attach to.
        View anchor = new Button(activity);
        ((FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).addView(anchor);
        ValidationDialog dialog = new ValidationDialog(activity);
        dialog.setSettings(new ValidationDialog.ValidationDialogSettings().setTitle("title").setMessage("invalid"));

        // The popup appears only after a delay, so the looper is advanced 500 ms before isShow is
        // checked.
        dialog.show(anchor, "validation", activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(dialog.isShow());
        dialog.dismiss();

        assertResult("validation", ValidationDialog.RESULT_CODE_DISMISS);
        // One dismiss must report exactly one result.
        assertEquals(1, activity.results);
        assertFalse(dialog.isShow());

        // Dismissed before its popup is due: the popup stays hidden
        dialog.show(anchor);
        // Shown without a handler and dismissed at once, before the popup's delay has run.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void dialogsShowWithUnsetSettings() {
        View anchor = new Button(activity);
        ((FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).addView(anchor);
        // Showing with no settings set must not throw.
        new ValidationDialog(activity).show(anchor);

        InputDialogFragment.InputDialogSettings input = new InputDialogFragment.InputDialogSettings();
        ActionDialogFragment.ActionDialogSettings action = new ActionDialogFragment.ActionDialogSettings();
        // Parceling settings whose fields were never set must not throw.
        input.writeToParcel(Parcel.obtain(), 0);
        action.writeToParcel(Parcel.obtain(), 0);
        // The overload without tag or handler still shows the dialog.
        dialogManager.constructDialog(InputDialogFragmentBuilder.class, input).show(activity.getSupportFragmentManager());
        UiTestUtils.assertShown(activity, InputDialogFragment.class).dismiss();
        dialogManager.constructDialog(ActionDialogFragmentBuilder.class, action).show(activity.getSupportFragmentManager());
        UiTestUtils.assertShown(activity, ActionDialogFragment.class);
    }

    @Test
    public void progressDialogsShowAndReportCancel() {
        ProgressDialog progress = new ProgressDialog(activity);
        // The request code is "progress" and the activity is the handler; the first argument is
        // left null.
        progress.showProgressDialog(null, "loading", "progress", activity);
        progress.cancel();
        idle();
        // Cancelling must report request code "progress" with result code -10 once the looper
        // runs.
        assertResult("progress", -10);

        FragmentManager fm = activity.getSupportFragmentManager();
        ProgressDialogFragment fragment = ProgressDialogFragment.createInstance();
        fragment.dismiss(); // not shown yet: nothing to do
        fragment.show(fm);
        idle();
        assertTrue(fragment.getDialog().isShowing());
        // Not cancelable, so back or an outside touch does not close it; only dismiss does.
        assertFalse(fragment.isCancelable());
        fragment.dismiss();
        idle();
        assertFalse(fragment.isAdded());
    }

    @Test
    public void simpleDialogManagerShowsAlertWithOk() {
        // A static helper that shows an info dialog without a result handler.
        SimpleDialogManager.showAlert(activity, "title", "message");
        BaseDialogFragment alert = UiTestUtils.assertShown(activity, BaseDialogFragment.class);
        assertEquals("message", ((TextView) alert.getDialog().findViewById(R.id.dialog_info_txt_message)).getText().toString());
        Button ok = (Button) alert.getDialog().findViewById(R.id.dialog_info_btn_single);
        // The single button's text is the platform's ok string.
        assertEquals(activity.getString(android.R.string.ok), ok.getText().toString());
        UiTestUtils.click(alert, R.id.dialog_info_btn_single);
        // Clicking the single button dismisses the alert.
        assertFalse(alert.isAdded());
    }
}
