/*
 * Runs the app's web controllers against the station that AppHost.startStation starts once for the
 * class, and also parses sample answers without any server. Each controller call hands its result
 * to an Answer. Its await runs the main looper until onPostExecute or onError has set done. It
 * then returns the result or turns the error into an AssertionError. Each test sets its handler on
 * the controller before calling the matching execute method.
 */
package com.velsalix.app.core2.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velsalix.app.AppHost;
import com.velsalix.app.avm.core.AVMApplication;
import com.velsalix.app.avm.core.BaseException;
import com.velsalix.app.avm.webservice.ControllerHandler;
import com.velsalix.app.avm.webservice.xml.XmlParser;
import com.velsalix.app.core2.core.SongManager;
import com.velsalix.app.core2.core.model.Song;
import com.velsalix.app.core2.webservice.controller.get.SongWebController;
import com.velsalix.app.core2.webservice.controller.post.RequestController;
import com.velsalix.app.core2.webservice.model.ShoutCastServer;
import com.velsalix.app.core2.webservice.parser.SongParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The controllers reach the station's servers through the app's settings (strings.xml, the hosts file and the
 * trust store in surefire's argLine) and get their answers: the build runs the stand-in, stubs/station. Answers
 * without a song history or a title still give the song.
 */
@RunWith(RobolectricTestRunner.class)
public class StationTest {

    @BeforeClass
    public static void startStation() throws Exception {
        // Started once for the whole class, before any test; @BeforeClass requires the method to
        // be static.
        AppHost.startStation();
    }

    @Test
    public void songWebControllerGetsTheStationsSongs() throws Exception {
        SongWebController controller = new SongWebController();
        Answer<Song> song = new Answer<>();
        // Set before executeTaskGetSong so the result is handed to this Answer.
        controller.setTaskGetSongHandler(song);
        controller.executeTaskGetSong(AVMApplication.getInstance());
        Song nowPlaying = song.await();

        Answer<ShoutCastServer> stats = new Answer<>();
        controller.setTaskGetSongListHandler(stats);
        controller.executeTaskGetSongList();
        ShoutCastServer server = stats.await();

        List<String> played = new ArrayList<>();
        for (Song item : server.getSongList()) {
            played.add(item.getTitle());
        }
        // The first history entry is expected to be the song the stats report as the current
        // title.
        assertEquals(played.get(0), server.getSongTitle());
        // History entries hold "author - title" in one string, so the now-playing song is rebuilt
        // that way, with its title trimmed, before the lookup; the failure message shows the list.
        assertTrue(played + " has " + nowPlaying, played.contains(nowPlaying.getAuthor() + " - " + nowPlaying.getTitle().trim()));
    }

    @Test
    public void songsParseFromAnswersWithoutHistoryOrTitle() throws Exception {
        // The XML escapes & as &amp; inside SONGURL, and SONGHISTORY is empty, so the current song
        // has to come from SONGURL.
        ShoutCastServer stats = new XmlParser<>(ShoutCastServer.class).parse("<SHOUTCASTSERVER><SONGURL>"
                + "artist=Clara+Dune&amp;title=Paper+Lanterns&amp;duration=200&amp;</SONGURL><SONGHISTORY/></SHOUTCASTSERVER>");
        Song onAir = new SongManager(AVMApplication.getInstance()).getCurrentSong(stats);
        // The + signs of the query form decode to spaces: "Clara+Dune" gives "Clara Dune".
        assertEquals("Clara Dune", onAir.getAuthor());
        assertEquals("Paper Lanterns", onAir.getTitle());

        // Input with no title part gives a song whose title stays null, not empty.
        Song untitled = new SongParser(AVMApplication.getInstance()).parse("2|Clara Dune");
        assertEquals("Clara Dune", untitled.getAuthor());
        assertNull(untitled.getTitle());
    }

    @Test
    public void requestControllerGetsTheFormsAnswers() throws Exception {
        RequestController controller = new RequestController();
        Answer<String> contact = new Answer<>();
        controller.setTaskContactUsHandler(contact);
        controller.executeTaskContactUs("Ann", "ann@example.com", "Hello", "");
        assertTrue(contact.await(), contact.await().startsWith("Thank you for your message, Ann"));

        Answer<String> request = new Answer<>();
        controller.setTaskRequestHandler(request);
        // "ann@example" has no domain suffix, so the station's form is expected to reject the
        // address in its answer.
        controller.executeTaskRequest("Ann", "Riga", "ann@example", "Signal Fire", "");
        assertTrue(request.await(), request.await().contains("your-email: The e-mail address entered is invalid."));
    }

    /** Keeps what a task hands its handler, and waits for it while the main looper runs. */
    private static class Answer<Result> extends ControllerHandler<Result, Void> {
        private Result result;
        private BaseException error;
        /**
         * Set by either callback; await checks it through runUntil while the main looper runs.
         */
        private boolean done;

        @Override
        protected void onPostExecute(Result result) {
            this.result = result;
            done = true;
        }

        @Override
        public void onError(BaseException exception) {
            error = exception;
            done = true;
        }

        /**
         * Waits up to 30 seconds; an error from the task fails the test with that error as cause,
         * and a null result fails too.
         */
        Result await() throws Exception {
            assertTrue("no answer in 30 s", AppHost.runUntil(() -> done, 30000));
            // Checked before the result, so a failed call reports the station's error rather than
            // a bare null.
            if (error != null) throw new AssertionError("the station did not answer", error);
            assertNotNull(result);
            return result;
        }
    }
}
