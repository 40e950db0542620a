/*
 * Runs the main screen against the station and store that setUp starts before each test, with no
 * subscription owned, so the app is the light version with its countdown. The tests reach private
 * state through AppHost.field and setField: the activity's player, the player's released flag, the
 * LiteTimeManager's currentTime and the main looper's message list. States attaches to whichever
 * player the activity holds when of is called, so after play creates a new player a new States is
 * needed. Timing depends on AppHost.run and runUntil advancing the main looper, with bounds in
 * milliseconds.
 */
package com.velsalix.app.main.ui.main;

import android.app.Instrumentation;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.MediaSource;
import com.velsalix.R;
import com.velsalix.app.AppHost;
import com.velsalix.app.avm.ui.widgets.splash.Splash;
import com.velsalix.app.core2.core.Application;
import com.velsalix.app.core2.service.LiteTimeManager;
import com.velsalix.app.core2.view.SeekArc;
import com.velsalix.app.database.DBHelperClass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static com.velsalix.app.AppHost.dialogShows;
import static com.velsalix.app.AppHost.field;
import static com.velsalix.app.AppHost.runUntil;
import static com.velsalix.app.AppHost.setField;
import static com.velsalix.app.AppHost.shown;
import static com.velsalix.app.AppHost.text;
import static com.velsalix.app.AppHost.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen as the app joins it on the shared host (AppHost): the start, play and stop, the light
 * version's time limit, a restart and the end, and the volume.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Text of the dialog shown when the light version's time runs out; dialogShows searches for
     * it.
     */
    private static final String TIME_LIMIT = "You have reached time limit";

    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        // Both are in place before each launch, so the app finds the station's now-playing page
        // and a store to query.
        AppHost.startStation();
        host.installStore();
    }

    @Test
    public void startOpensTheLightVersionWithTheStationsSong() throws Exception {
        // Read before launch and read again only if the title has changed, since the song can
        // change while the screen loads.
        String[] before = stationNowPlaying();
        MainActivity activity = host.launch();
        // Checked straight after launch, before loading ends, by the splash fragment's class-name
        // tag.
        assertNotNull("splash while loading", activity.getSupportFragmentManager().findFragmentByTag(Splash.class.getName()));

        assertTrue("loaded", runUntil(() -> AppHost.isLoaded(activity), 10000));
        // the station may have moved on to its next song in between
        String[] onAir = before[1].equals(text(activity, R.id.act_main_title_text_view).trim()) ? before : stationNowPlaying();
        assertEquals(onAir[0], text(activity, R.id.act_main_artist_text_view));
        assertEquals(onAir[1], text(activity, R.id.act_main_title_text_view).trim());
        assertTrue(Application.getInstance().isLight());
        assertEquals("Light version", text(activity, R.id.act_main_status_text_view));
        assertTrue(shown(activity, R.id.act_main_status_text_view) && shown(activity, R.id.act_main_time_text_view)
                && shown(activity, R.id.act_main_adview));

        // The newest history row must hold the on-air song, with the title in column 1 and the
        // author in column 2.
        Cursor history = new DBHelperClass(RuntimeEnvironment.getApplication()).getSongDetails();
        assertTrue(history.moveToFirst());
        assertEquals(onAir[1], history.getString(1));
        assertEquals(onAir[0], history.getString(2));
    }

    @Test
    public void playAreaStartsAndStopsTheStreamAndTheTimer() throws Exception {
        MainActivity activity = host.launch();
        View play = activity.findViewById(R.id.act_main_play_relative_layout);
        // Playback starts by itself, so the play area is already selected right after launch.
        assertTrue("plays at start", play.isSelected());
        States first = States.of(activity);
        // The light version starts at "15:00", so any change proves the countdown runs; the extra
        // 1600 lets it tick further.
        assertTrue("timer runs", runUntil(() -> !text(activity, R.id.act_main_time_text_view).equals("15:00"), 3000));
        AppHost.run(1600);

        play.performClick();
        AppHost.run(100);
        assertFalse(play.isSelected());
        // Stopping reports STATE_IDLE to the first player's listener.
        assertEquals(Integer.valueOf(Player.STATE_IDLE), first.last());
        String stoppedAt = text(activity, R.id.act_main_time_text_view);
        AppHost.run(1500);
        // 1500 ms with no change shows the timer stopped along with playback.
        assertEquals("timer stopped", stoppedAt, text(activity, R.id.act_main_time_text_view));

        play.performClick();
        assertTrue(play.isSelected());
        States second = States.of(activity);
        // Play creates a new player each time, and the previous one must be released.
        assertNotSame(first.player, second.player);
        assertTrue("the stopped player is not released", field(first.player, "released"));
        // the stand-in keeps the media source it was prepared with in its loader
        MediaSource prepared = field(field(second.player, "loader"), "mediaSource");
        // The new player is prepared with R.string.stream_url.
        assertEquals(Uri.parse(activity.getString(R.string.stream_url)), prepared.getUri());
        assertTrue("stream ready", runUntil(() -> second.seen.contains(Player.STATE_READY), 5000));
        assertTrue("timer runs again", runUntil(() -> !text(activity, R.id.act_main_time_text_view).equals(stoppedAt), 2500));
    }

    @Test
    public void timeLimitStopsThePlaybackWhenTheTimeRunsOut() throws Exception {
        LiteTimeManager timer = Application.getInstance().getLiteTimeManager();
        setField(timer, "currentTime", 2500L); // 00:02 left, not 15 minutes of real time
        List<Long> left = new ArrayList<>();
        // Added before launch so it records every tick from the first one.
        timer.addListener(new LiteTimeManager.OnLiteTimeListener() {
            @Override
            public void onTimeChanged(long time) {
                left.add(time);
            }

            @Override
            public void onTimeFinish() {
            }
        });
        MainActivity activity = host.launch();
        States player = States.of(activity);

        assertTrue("limit reached", runUntil(() -> dialogShows(activity, TIME_LIMIT), 6000));
        // Starting from 2500, the first value is 1500, so each tick takes off 1000 (2500, 1500,
        // 500, -500). The values must never rise, and the last must be below zero by the time the
        // limit dialog shows.
        assertEquals(Long.valueOf(1500L), left.get(0));
        for (int i = 1; i < left.size(); i++) {
            assertTrue(left.toString(), left.get(i) <= left.get(i - 1));
        }
        assertTrue(left.get(left.size() - 1) < 0);
        // Reaching the limit stops playback: the play area is deselected and the player goes idle.
        assertFalse(activity.findViewById(R.id.act_main_play_relative_layout).isSelected());
        assertEquals(Integer.valueOf(Player.STATE_IDLE), player.last());
    }

    @Test
    public void playDoesNotStartAtNoTimeLeft() throws Exception {
        // Small enough that the display reads "00:00" within the 3000 ms wait.
        setField(Application.getInstance().getLiteTimeManager(), "currentTime", 1500L);
        MainActivity activity = host.launch();
        View play = activity.findViewById(R.id.act_main_play_relative_layout);
        assertTrue(runUntil(() -> text(activity, R.id.act_main_time_text_view).equals("00:00"), 3000));

        // The first click stops the current player; the second must not create another, because no
        // time is left.
        play.performClick();
        Object stopped = field(activity, "player");
        play.performClick();
        // Drains posted work so that any delayed player creation would already have happened
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame("no new player", stopped, field(activity, "player"));
        assertEquals("00:00", text(activity, R.id.act_main_time_text_view));
    }

    @Test
    public void restartAndDestroyLeaveNoExtraRefreshOrPlayer() throws Exception {
        MainActivity activity = host.launch();
        Instrumentation lifecycle = ShadowInstrumentation.getInstrumentation();
        // A stop, restart and start cycle must leave exactly one refresh queued for the activity's
        // handler, not one for each start.
        lifecycle.callActivityOnStop(activity);
        lifecycle.callActivityOnRestart(activity);
        lifecycle.callActivityOnStart(activity);
        assertEquals("refresh loops", 1, refreshLoops(activity));

        lifecycle.callActivityOnStop(activity);
        // After destroy no refresh remains queued and the player has been released.
        lifecycle.callActivityOnDestroy(activity);
        assertEquals("refresh loops", 0, refreshLoops(activity));
        assertTrue("the player is not released", field(field(activity, "player"), "released"));
    }

    @Test
    public void buttonsAndArcSetTheMusicVolume() throws Exception {
        MainActivity activity = host.launch();
        AudioManager audio = (AudioManager) activity.getSystemService(android.content.Context.AUDIO_SERVICE);
        // Starting from 7 makes the expected 8 and 6 below unambiguous.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0); // the device's media volume
        SeekArc arc = (SeekArc) activity.findViewById(R.id.act_main_volume_seek_bar);

        // Plus raises the volume by one (7 to 8) in both the audio manager and the arc's progress.
        activity.findViewById(R.id.act_main_volume_plus_text_view).performClick();
        AppHost.run(200);
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(8, (int) field(arc, "progress"));

        // Two minus clicks take it from 8 to 6.
        activity.findViewById(R.id.minus).performClick();
        activity.findViewById(R.id.minus).performClick();
        AppHost.run(200);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(6, (int) field(arc, "progress"));

        // 3 o'clock is 225 of the arc's 270 degrees
        touch(arc, arc.getWidth() - arc.getPaddingRight() - 5, arc.getHeight() / 2f);
        // For example, with a maximum of 15, 15 × 225 / 270 = 12.5, which Math.round turns into
        // 13.
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertEquals(Math.round(max * 225 / 270f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    // ---------------------------------------------------------------------------------------------------------

    /** "Artist|Title" as the station's now-playing page answers it now, after the song's id. */
    static String[] stationNowPlaying() throws Exception {
        // base_url_like followed by services_method_song forms the now-playing address.
        android.content.Context app = RuntimeEnvironment.getApplication();
        URL url = new URL(app.getString(R.string.base_url_like) + app.getString(R.string.services_method_song));
        try (InputStream in = url.openStream()) {
            // The body "1|Artist A|Song A\n" is trimmed, stripped of its leading digits and bar,
            // then split into ["Artist A", "Song A"].
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim().replaceFirst("^\\d+\\|", "").split("\\|");
        }
    }

    /** The minute's song refreshes waiting on the activity's handler. */
    private static int refreshLoops(MainActivity activity) throws Exception {
        int loops = 0;
        // Walks the main looper's message list through MessageQueue's mMessages and Message's
        // next, counting only messages aimed at activity.handler.
        for (Message m = field(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = field(m, "next")) {
            if (m.getTarget() == activity.handler) loops++;
        }
        return loops;
    }

    /** The states the app's current player reports from now on. */
    static final class States implements Player.EventListener {
        final Player player;
        final List<Integer> seen = new ArrayList<>();

        private States(Player player) {
            this.player = player;
        }

        static States of(MainActivity activity) throws Exception {
            // Takes the player the activity holds at this moment; only states reported after
            // addListener are recorded.
            States states = new States(field(activity, "player"));
            states.player.addListener(states);
            return states;
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Appends each reported state in order; last returns null if none has arrived yet.
            seen.add(playbackState);
        }

        Integer last() {
            return seen.isEmpty() ? null : seen.get(seen.size() - 1);
        }
    }
}
