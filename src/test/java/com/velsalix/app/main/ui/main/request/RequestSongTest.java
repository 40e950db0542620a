package com.velsalix.app.main.ui.main.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.velsalix.R;
import com.velsalix.app.AppHost;
import com.velsalix.app.avm.core.AVMApplicationCache;
import com.velsalix.app.core2.core.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * Request a song: the form's validators stop an empty field or a bad e-mail with their message; a valid form
 * reaches the station, whose answer shows, and OK closes the screen; the name and e-mail are kept.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestSongTest {

    @Test
    public void invalidFormSendsNothingValidFormReachesTheStation() throws Exception {
        AppHost.startStation();
        // setup() takes the activity through create, start and resume, so the form is on screen
        // before it is filled.
        RequestSongActivity screen = Robolectric.buildActivity(RequestSongActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RequestSongActivity.class)).setup().get();
        AVMApplicationCache cache = Application.getInstance().getApplicationCache();

        fill(screen, R.id.act_request_song_name_edit_text, "Ann");
        fill(screen, R.id.act_request_song_email_edit_text, "ann@example.com");
        fill(screen, R.id.act_request_song_song_edit_text, "Signal Fire");
        // The location is still empty, so the empty-field validator refuses even though the other
        // fields are valid.
        assertRefused(screen, screen.getString(R.string.msg_empty_validator));

        fill(screen, R.id.act_request_song_location_edit_text, "Riga");
        fill(screen, R.id.act_request_song_email_edit_text, "ann@example");
        assertRefused(screen, screen.getString(R.string.msg_email_validator));
        // Refused sends store nothing, so the cache still has no name.
        assertNull(cache.getString(RequestSongActivity.KEY_CACHE_NAME, null));

        fill(screen, R.id.act_request_song_email_edit_text, "ann@example.com");
        assertSentAndAnswered(screen, "Thank you, Ann! Your request for \"Signal Fire\" has been received");
        assertEquals("Ann", cache.getString(RequestSongActivity.KEY_CACHE_NAME, null));
        assertEquals("ann@example.com", cache.getString(RequestSongActivity.KEY_CACHE_EMAIL, null));

        AppHost.clickDialogButton(screen);
        assertTrue("OK did not close the screen", screen.isFinishing());
    }

    /** Send is refused with the validator's message in the info dialog, whose OK closes it: no answer shows. */
    public static void assertRefused(FragmentActivity screen, String message) {
        send(screen);
        // The dialog texts go into the failure message, so a wrong dialog shows what did appear.
        assertTrue(AppHost.dialogTexts(screen).toString(), AppHost.dialogTexts(screen).contains(message));
        AppHost.clickDialogButton(screen);
        // OK must leave no dialog open, so a later check sees only dialogs that open after this
        // one.
        assertEquals(Collections.emptyList(), AppHost.dialogTexts(screen));
    }

    /**
     * Send reaches the station, whose answer shows. The station answers in the order it is sent to (the app's
     * tasks run one after another), so with the answer first the forms refused before sent nothing.
     */
    public static void assertSentAndAnswered(FragmentActivity screen, String answer) throws Exception {
        send(screen);
        // Keeps running the app's queued work until the answer shows, with 10000 as the limit.
        assertTrue("no answer from the station", AppHost.runUntil(() -> AppHost.dialogShows(screen, answer), 10000));
        assertTrue("an answer before it: " + AppHost.dialogTexts(screen), AppHost.dialogTexts(screen).get(0).startsWith(answer));
    }

    public static void send(FragmentActivity screen) {
        // Send is the header's right-hand text view, not a button inside the form.
        screen.findViewById(R.id.include_header_text_view_right_text_view).performClick();
        // Runs queued work so the validator's dialog is up before the caller looks for it.
        AppHost.run(100);
    }

    public static void fill(FragmentActivity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }
}
