/*
 * Tests the AndroidUtils helpers that launch other apps. Each started intent is taken in order
 * from the activity's started-activity queue and checked for action, data, type, flags and extras.
 * When nothing can handle the intents, the tests check that an error dialog through DialogManager
 * or a toast is shown instead. The location singleton is stopped before and after each test.
 */
package com.velsalix.app.avm.utils.misc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.model.LatLng;
import com.velsalix.R;
import com.velsalix.app.avm.dialogues.dialog.fragment.InfoDialogFragment;
import com.velsalix.app.avm.dialogues.director.DialogManager;
import com.velsalix.app.avm.ui.UiTestUtils;
import com.velsalix.app.avm.utils.AndroidUtils;
import com.velsalix.app.avm.utils.location.LocationProvider;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AndroidUtilsTest {

    private FragmentActivity activity;
    private DialogManager dialogManager;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        dialogManager = new DialogManager(activity);
        // Creates the location singleton and stops it, so every test begins with it stopped.
        LocationProvider.init().stopUsing();
    }

    @After
    public void stopLocations() {
        LocationProvider.getInstance().stopUsing();
    }

    @Test
    public void startsTheIntentsForSitePhoneRoutePdfSmsAndEmail() {
        AndroidUtils.openWebsite(activity, dialogManager, "www.radiostation.example");
        assertView("http://www.radiostation.example", nextStarted());

        AndroidUtils.callToPhone(activity, dialogManager, "+390212345");
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:+390212345"), call.getData());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.5);
        here.setLongitude(9.25);
        // The last known GPS fix becomes the route's start point, saddr=45.5,9.25.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        AndroidUtils.showRoute(activity, dialogManager, new LatLng(41.9, 12.5));
        assertView("https://maps.google.ru/maps?saddr=45.5,9.25&daddr=41.9,12.5", nextStarted());

        AndroidUtils.openPDFWeb("https://www.radiostation.example/rules.pdf", activity);
        Intent pdfWeb = nextStarted();
        // The PDF link is URL-encoded as the viewer's url parameter.
        assertView("http://docs.google.com/viewer?url=https%3A%2F%2Fwww.radiostation.example%2Frules.pdf", pdfWeb);
        assertEquals("text/html", pdfWeb.getType());

        AndroidUtils.openPDFStorage("/sdcard/rules.pdf", activity);
        Intent pdf = nextStarted();
        assertView(Uri.fromFile(new File("/sdcard/rules.pdf")).toString(), pdf);
        assertEquals("application/pdf", pdf.getType());
        // The flags must be exactly NO_HISTORY, with nothing else set.
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, pdf.getFlags());

        AndroidUtils.createSms(activity, "Listen to Classic Hits");
        Intent sms = nextStarted();
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("Listen to Classic Hits", sms.getStringExtra("sms_body"));

        AndroidUtils.sendEmail(activity, new AndroidUtils.EmailSettings().setTitle("Hello").setHeader("Send with"));
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send with", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertEquals("Hello", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // A body and recipient that were never set arrive as an empty string and as an array
        // holding one empty address.
        assertEquals("", email.getStringExtra(Intent.EXTRA_TEXT));
        assertArrayEquals(new String[]{""}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void tellsTheUserWhenNothingCanOpenThem() {
        // With activity checking on, starting an intent that no activity resolves fails instead of
        // being recorded, so every helper below takes its error path.
        shadowOf(activity.getApplication()).checkActivities(true);

        AndroidUtils.openWebsite(activity, dialogManager, "https://www.radiostation.example");
        assertShownMessage(R.string.msg_error);

        // No last known location is set in this test. The route fails with the location-services
        // message rather than the generic error.
        AndroidUtils.showRoute(activity, dialogManager, new LatLng(41.9, 12.5));
        assertShownMessage(R.string.msg_error_location_services);

        AndroidUtils.openPDFStorage("/sdcard/rules.pdf", activity);
        assertEquals("Pdf reader not found", ShadowToast.getTextOfLatestToast());

        AndroidUtils.sendEmail(activity, new AndroidUtils.EmailSettings("Hello", "Hi", "Send with", "dj@radiostation.example"));
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
        // None of the failed intents were recorded as started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertView(String uri, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(uri, intent.getData().toString());
    }

    /** The dialog shown, closed after it is checked. */
    private void assertShownMessage(int message) {
        // assertShown finds the info dialog the DialogManager put up.
        InfoDialogFragment dialog = UiTestUtils.assertShown(activity, InfoDialogFragment.class);
        assertEquals(activity.getString(message), dialog.getSettings().getMessage());
        // Dismissing and idling clears this dialog, so the next check can't find it again.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
