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
import com.velsalix.app.main.ui.main.MainScreenExtrasTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * Request a song: the form's validators stop an empty field or a bad e-mail with their message; a valid form
 * reaches the station, whose answer shows, and OK closes the screen; the name and e-mail are kept.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestSongTest {

    @Test
    public void invalidFormSendsNothingValidFormReachesTheStation() throws Exception {
        AppHost.startStation();
        int posted = stationPosts("/requests/");
        final RequestSongActivity screen = Robolectric.buildActivity(RequestSongActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RequestSongActivity.class)).setup().get();
        AVMApplicationCache cache = Application.getInstance().getApplicationCache();

        fill(screen, R.id.act_request_song_name_edit_text, "Ann");
        fill(screen, R.id.act_request_song_email_edit_text, "ann@example.com");
        fill(screen, R.id.act_request_song_song_edit_text, "Signal Fire");
        assertRefused(screen, screen.getString(R.string.msg_empty_validator));

        fill(screen, R.id.act_request_song_location_edit_text, "Riga");
        fill(screen, R.id.act_request_song_email_edit_text, "ann@example");
        assertRefused(screen, screen.getString(R.string.msg_email_validator));
        assertNull(cache.getString(RequestSongActivity.KEY_CACHE_NAME, null));

        fill(screen, R.id.act_request_song_email_edit_text, "ann@example.com");
        send(screen);
        final String answer = "Thank you, Ann! Your request for \"Signal Fire\" has been received";
        assertTrue("no answer from the station", MainScreenExtrasTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MainScreenExtrasTest.dialogTexts(screen).toString().contains(answer);
            }
        }, 10000));
        assertEquals("Ann", cache.getString(RequestSongActivity.KEY_CACHE_NAME, null));
        assertEquals("ann@example.com", cache.getString(RequestSongActivity.KEY_CACHE_EMAIL, null));

        MainScreenExtrasTest.clickDialogButton(screen);
        assertTrue("OK did not close the screen", screen.isFinishing());
        assertEquals("posts of the form", posted + 1, awaitStationPosts("/requests/", posted + 1));
    }

    /** Send is refused with the validator's message in the info dialog, whose OK closes it. */
    public static void assertRefused(FragmentActivity screen, String message) {
        send(screen);
        assertTrue(MainScreenExtrasTest.dialogTexts(screen).toString(), MainScreenExtrasTest.dialogTexts(screen).contains(message));
        MainScreenExtrasTest.clickDialogButton(screen);
    }

    public static void send(FragmentActivity screen) {
        screen.findViewById(R.id.include_header_text_view_right_text_view).performClick();
        AppHost.run(100);
    }

    public static void fill(FragmentActivity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** How many posts to the page at path the station has answered (its log). */
    public static int stationPosts(String path) throws Exception {
        File log = new File(System.getenv().getOrDefault("TMPDIR", "/tmp"), "velsalix-station/station.log");
        int posts = 0;
        for (String line : Files.readAllLines(log.toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("station: POST ") && line.contains(path + " -> ")) {
                posts++;
            }
        }
        return posts;
    }

    /** The station's posts to path once it has logged the expected number (it logs after answering). */
    public static int awaitStationPosts(String path, int expected) throws Exception {
        long end = System.currentTimeMillis() + 2000;
        while (stationPosts(path) < expected && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        Thread.sleep(100);
        return stationPosts(path);
    }
}
