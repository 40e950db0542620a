package com.velsalix.app.main.ui.main;

import android.database.Cursor;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.velsalix.R;
import com.velsalix.app.AppHost;
import com.velsalix.app.avm.core.AVMApplication;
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

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen as the app joins it on the shared host (AppHost): the start, play and stop, the light
 * version's time limit and the volume. SubscriptionTest uses its helpers too.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    static final String TIME_LIMIT = "You have reached time limit";

    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        freshProcess();
        AppHost.startStation();
        host.installStore();
    }

    @Test
    public void startOpensTheLightVersionWithTheStationsSong() throws Exception {
        String[] before = stationNowPlaying();
        MainActivity activity = host.launch();
        assertNotNull("splash while loading", activity.getSupportFragmentManager().findFragmentByTag(Splash.class.getName()));

        assertTrue("loaded", await(() -> isLoaded(activity), 10000));
        // the station may have moved on to its next song in between
        String[] onAir = before[1].equals(text(activity, R.id.act_main_title_text_view).trim()) ? before : stationNowPlaying();
        assertEquals(onAir[0], text(activity, R.id.act_main_artist_text_view));
        assertEquals(onAir[1], text(activity, R.id.act_main_title_text_view).trim());
        assertTrue(Application.getInstance().isLight());
        assertEquals("Light version", text(activity, R.id.act_main_status_text_view));
        assertTrue(shown(activity, R.id.act_main_status_text_view) && shown(activity, R.id.act_main_time_text_view)
                && shown(activity, R.id.act_main_adview));

        Cursor history = new DBHelperClass(RuntimeEnvironment.getApplication()).getSongDetails();
        assertTrue(history.moveToFirst());
        assertEquals(onAir[1], history.getString(1));
        assertEquals(onAir[0], history.getString(2));
    }

    @Test
    public void playAreaStartsAndStopsTheStreamAndTheTimer() throws Exception {
        MainActivity activity = host.launch();
        View play = activity.findViewById(R.id.act_main_play_relative_layout);
        assertTrue("plays at start", play.isSelected());
        States first = States.of(activity);
        assertTrue("timer runs", await(() -> !text(activity, R.id.act_main_time_text_view).equals("15:00"), 3000));
        AppHost.run(1600);

        play.performClick();
        AppHost.run(100);
        assertFalse(play.isSelected());
        assertEquals(Integer.valueOf(Player.STATE_IDLE), first.last());
        String stoppedAt = text(activity, R.id.act_main_time_text_view);
        AppHost.run(1500);
        assertEquals("timer stopped", stoppedAt, text(activity, R.id.act_main_time_text_view));

        play.performClick();
        assertTrue(play.isSelected());
        States second = States.of(activity);
        assertNotSame(first.player, second.player);
        assertTrue("stream ready", await(() -> second.seen.contains(Player.STATE_READY), 5000));
        assertTrue("timer runs again", await(() -> !text(activity, R.id.act_main_time_text_view).equals(stoppedAt), 2500));
    }

    @Test
    public void timeLimitStopsThePlaybackWhenTheTimeRunsOut() throws Exception {
        LiteTimeManager timer = Application.getInstance().getLiteTimeManager();
        setField(timer, "currentTime", 2500L); // 00:02 left, not 15 minutes of real time
        List<Long> left = new ArrayList<>();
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

        assertTrue("limit reached", await(() -> contains(AppHost.dialogTexts(activity), TIME_LIMIT), 6000));
        assertEquals(Long.valueOf(1500L), left.get(0));
        for (int i = 1; i < left.size(); i++) {
            assertTrue(left.toString(), left.get(i) <= left.get(i - 1));
        }
        assertTrue(left.get(left.size() - 1) < 0);
        assertFalse(activity.findViewById(R.id.act_main_play_relative_layout).isSelected());
        assertEquals(Integer.valueOf(Player.STATE_IDLE), player.last());
    }

    @Test
    public void playDoesNotStartAtNoTimeLeft() throws Exception {
        setField(Application.getInstance().getLiteTimeManager(), "currentTime", 1500L);
        MainActivity activity = host.launch();
        View play = activity.findViewById(R.id.act_main_play_relative_layout);
        assertTrue(await(() -> text(activity, R.id.act_main_time_text_view).equals("00:00"), 3000));

        play.performClick();
        Object stopped = field(activity, "player");
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame("no new player", stopped, field(activity, "player"));
        assertEquals("00:00", text(activity, R.id.act_main_time_text_view));
    }

    @Test
    public void buttonsAndArcSetTheMusicVolume() throws Exception {
        MainActivity activity = host.launch();
        AudioManager audio = (AudioManager) activity.getSystemService(android.content.Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0); // the device's media volume
        SeekArc arc = (SeekArc) activity.findViewById(R.id.act_main_volume_seek_bar);

        activity.findViewById(R.id.act_main_volume_plus_text_view).performClick();
        AppHost.run(200);
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(8, (int) field(arc, "progress"));

        activity.findViewById(R.id.minus).performClick();
        activity.findViewById(R.id.minus).performClick();
        AppHost.run(200);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(6, (int) field(arc, "progress"));

        // 3 o'clock is 225 of the arc's 270 degrees
        touch(arc, arc.getWidth() - arc.getPaddingRight() - 5, arc.getHeight() / 2f);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertEquals(Math.round(max * 225 / 270f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    // ---------------------------------------------------------------------------------------------------------
    // Helpers, shared with SubscriptionTest

    /** Each launch is a new process on a device: the library's loaded flag starts unset. */
    static void freshProcess() throws Exception {
        Field isLoad = AVMApplication.class.getDeclaredField("isLoad");
        isLoad.setAccessible(true);
        isLoad.setBoolean(null, false);
    }

    /** Loading done: the splash gone, the store's subscriptions listed and the station's song shown. */
    static boolean isLoaded(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag(Splash.class.getName()) == null
                && ((Spinner) activity.findViewById(R.id.act_main_spinner)).getCount() == AppHost.SUBSCRIPTIONS.length + 1
                && !text(activity, R.id.act_main_artist_text_view).isEmpty();
    }

    /** Runs the main looper with real time passing until the condition holds, at most the given time. */
    static boolean await(Callable<Boolean> condition, long millis) throws Exception {
        for (long t = 0; t < millis; t += 50) {
            if (condition.call()) {
                return true;
            }
            AppHost.run(50);
        }
        return condition.call();
    }

    /** "Artist|Title" as the station's now-playing page answers it now. */
    static String[] stationNowPlaying() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        URL url = new URL(app.getString(R.string.base_url_like) + app.getString(R.string.services_method_song));
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim().split("\\|");
        }
    }

    static String text(FragmentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shown(FragmentActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static boolean contains(List<String> texts, String part) {
        for (String text : texts) {
            if (text.contains(part)) {
                return true;
            }
        }
        return false;
    }

    static void closeDialogs(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                ((DialogFragment) f).dismissAllowingStateLoss();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(target);
    }

    static void setField(Object target, String name, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    /** The states the app's current player reports from now on. */
    static final class States implements Player.EventListener {
        final Player player;
        final List<Integer> seen = new ArrayList<>();

        private States(Player player) {
            this.player = player;
        }

        static States of(MainActivity activity) throws Exception {
            States states = new States(field(activity, "player"));
            states.player.addListener(states);
            return states;
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            seen.add(playbackState);
        }

        Integer last() {
            return seen.isEmpty() ? null : seen.get(seen.size() - 1);
        }
    }
}
