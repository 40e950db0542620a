package com.velsalix.app.core2.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.velsalix.R;
import com.velsalix.app.AppHost;
import com.velsalix.app.core2.core.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * MediaPlayerService plays the URL it is started with through the platform's MediaPlayer (Robolectric's, given
 * the stream as a device has it), afresh when started again; without a URL it refuses to start; in the light
 * version the time limit stops it.
 * One test, as the service's player is one for the process.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerServiceTest {

    @Test
    public void playsTheGivenUrlUntilTheLightTimeLimit() throws Exception {
        Intent noUrl = new Intent(RuntimeEnvironment.getApplication(), MediaPlayerService.class);
        try {
            // Each start passes flags 0 and a new startId.
            Robolectric.buildService(MediaPlayerService.class, noUrl).create().startCommand(0, 1);
            fail("started without a URL");
        } catch (IllegalArgumentException e) {
            assertEquals("Please set url to intent using key KEY_INTENT_URL", e.getMessage());
        }

        // 00:02 left, not 15 minutes: LiteTimeManager counts real time between its ticks
        AppHost.setField(Application.getInstance().getLiteTimeManager(), "currentTime", 2500L);
        String url = RuntimeEnvironment.getApplication().getString(R.string.stream_url);
        // Robolectric's player needs media info for a source before it can play it: 24 hours of
        // duration and no preparation delay, so the stream never ends during the test.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(24 * 3600 * 1000, 0));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MediaPlayerService.class)
                .putExtra(MediaPlayerService.KEY_INTENT_URL, url);
        ServiceController<MediaPlayerService> started = Robolectric.buildService(MediaPlayerService.class, start).create().startCommand(0, 2);
        MediaPlayerService service = started.get();
        // The player is a static field of the service, one for the process.
        ShadowMediaPlayer player = shadowOf(MediaPlayerService.player);
        // Playback starts asynchronously; wait up to 3 s for it.
        AppHost.runUntil(() -> player.getState() == ShadowMediaPlayer.State.STARTED, 3000);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // started again while it plays: it opens the stream anew
        player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as a device's player
        started.startCommand(0, 3);
        AppHost.runUntil(() -> player.getState() == ShadowMediaPlayer.State.STARTED, 3000);
        assertEquals(DataSource.toDataSource(url), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // Only the light version has the time limit the last step waits for.
        assertTrue(Application.getInstance().isLight());

        // About 2.5 s were left, so 5 s is enough for the service to stop itself.
        assertTrue("the time limit did not stop the service", AppHost.runUntil(() -> shadowOf(service).isStoppedBySelf(), 5000));
        assertEquals("the music plays on", ShadowMediaPlayer.State.STOPPED, player.getState());
    }
}
