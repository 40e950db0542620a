/*
 * Drives the contact screen under Robolectric with the request-song test's helpers: with the
 * station started, a missing name and then a malformed e-mail are each refused with their
 * validator's message, a valid send gets the station's answer, and its button finishes the screen.
 * A second screen built afterwards must show the name and e-mail that were sent.
 */
package com.velsalix.app.main.ui.main.contact;

import static com.velsalix.app.main.ui.main.request.RequestSongTest.assertRefused;
import static com.velsalix.app.main.ui.main.request.RequestSongTest.assertSentAndAnswered;
import static com.velsalix.app.main.ui.main.request.RequestSongTest.fill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.velsalix.R;
import com.velsalix.app.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Contact us: the validators stop an empty name or a bad e-mail; a valid message reaches the station, whose
 * answer shows, and OK closes the screen; the next time the form opens it holds the name and e-mail sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactUsTest {

    @Test
    public void invalidFormSendsNothingValidFormReachesTheStationAndIsRemembered() throws Exception {
        AppHost.startStation();
        ContactUsActivity screen = open();
        // The name must start empty, because the refusal below relies on it being the one field
        // left unfilled.
        assertEquals("", AppHost.text(screen, R.id.act_contact_us_name_edit_text));

        fill(screen, R.id.act_contact_us_email_edit_text, "bob@example.com");
        fill(screen, R.id.act_contact_us_subject_edit_text, "Hello");
        fill(screen, R.id.act_contact_us_message_edit_text, "Great station");
        assertRefused(screen, screen.getString(R.string.msg_empty_validator));

        fill(screen, R.id.act_contact_us_name_edit_text, "Bob");
        fill(screen, R.id.act_contact_us_email_edit_text, "bob@");
        assertRefused(screen, screen.getString(R.string.msg_email_validator));

        fill(screen, R.id.act_contact_us_email_edit_text, "bob@example.com");
        // The helper also requires the answer to be the first dialog text, so the two refused
        // sends above reached no station.
        assertSentAndAnswered(screen, "Thank you for your message, Bob");
        AppHost.clickDialogButton(screen);
        assertTrue("OK did not close the screen", screen.isFinishing());

        // A freshly built activity should show the name and e-mail of the valid send, not the
        // refused "bob@".
        ContactUsActivity again = open();
        assertEquals("Bob", AppHost.text(again, R.id.act_contact_us_name_edit_text));
        assertEquals("bob@example.com", AppHost.text(again, R.id.act_contact_us_email_edit_text));
    }

    /**
     * setup() runs the activity through create, start and resume, so its views exist before fill
     * is called.
     */
    private static ContactUsActivity open() {
        return Robolectric.buildActivity(ContactUsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContactUsActivity.class)).setup().get();
    }
}
