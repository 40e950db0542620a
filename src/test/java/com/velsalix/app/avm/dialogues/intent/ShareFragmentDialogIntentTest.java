/*
 * Checks that the share dialog starts the system chooser for a result, both from an activity and
 * from a fragment hosted in one, and that the chooser wraps a plain-text send intent built from
 * the settings. Robolectric records each start on the activity's shadow, so the test reads them
 * back one at a time, each right after the show that caused it. assertShare holds the checks
 * shared by the two cases that use the full settings.
 */
package com.velsalix.app.avm.dialogues.intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.velsalix.R;
import com.velsalix.app.avm.dialogues.dialog.intent.ShareFragmentDialogIntent;
import com.velsalix.app.avm.dialogues.dialog.intent.ShareFragmentDialogIntent.ShareDialogSettings;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ShareFragmentDialogIntentTest {

    @Test
    public void startsTheChooserWithTextAndFileFromAnActivityOrAFragment() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ShareDialogSettings settings = new ShareDialogSettings().setTitle("Now playing")
                .setMessage("Imagine - John Lennon").setFilePath("/sdcard/cover.png");

        new ShareFragmentDialogIntent<>(activity, settings).show(7);
        // Takes the oldest recorded start and removes it, so this read matches the show(7) just
        // above.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        assertShare(started.intent, activity.getString(R.string.msg_share_header));

        Fragment fragment = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "share").commitNow();
        new ShareFragmentDialogIntent<>(fragment, settings).show(8);
        started = shadowOf(activity).getNextStartedActivityForResult();
        // A support fragment starts activities through its host, which adds the fragment's own
        // bits above the low 16. Masking with 0xffff drops them, so 8 reads back as 8.
        assertEquals("the fragment's own request code in the low bits", 8, started.requestCode & 0xffff);
        assertShare(started.intent, activity.getString(R.string.msg_share_header));

        // Only a message is set here, so the send intent must carry the text alone, with no
        // subject and no stream extra.
        new ShareFragmentDialogIntent<>(activity, new ShareDialogSettings().setMessage("Imagine")).show(9);
        Intent send = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Imagine", send.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Checks the chooser's action and its header title, then the inner send intent's action, its
     * MIME type, its subject and text, and the file path given as a file URI.
     */
    private static void assertShare(Intent chooser, String header) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(header, chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Now playing", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Imagine - John Lennon", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.fromFile(new File("/sdcard/cover.png")), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
