package com.velsalix.app.core2.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.velsalix.R;
import com.velsalix.app.AppHost;
import com.velsalix.app.core2.core.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

/**
 * MediaPlayerService plays the URL it is started with through the platform's MediaPlayer (Robolectric's, given
 * the stream as a device has it); without a URL it refuses to start; in the light version the time limit stops it.
 * One test, as the service's player is one for the process.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerServiceTest {

    @Test
    public void playsTheGivenUrlUntilTheLightTimeLimit() throws Exception {
        Intent noUrl = new Intent(RuntimeEnvironment.getApplication(), MediaPlayerService.class);
        try {
            Robolectric.buildService(MediaPlayerService.class, noUrl).create().startCommand(0, 1);
            fail("started without a URL");
        } catch (IllegalArgumentException e) {
            assertEquals("Please set url to intent using key KEY_INTENT_URL", e.getMessage());
        }

        String url = RuntimeEnvironment.getApplication().getString(R.string.stream_url);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(24 * 3600 * 1000, 0));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MediaPlayerService.class)
                .putExtra(MediaPlayerService.KEY_INTENT_URL, url);
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class, start).create().startCommand(0, 2).get();
        ShadowMediaPlayer player = shadowOf(MediaPlayerService.player);
        long end = System.currentTimeMillis() + 3000;
        while (player.getState() != ShadowMediaPlayer.State.STARTED && System.currentTimeMillis() < end) {
            AppHost.run(50);
        }
        assertEquals(DataSource.toDataSource(url), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertTrue(Application.getInstance().isLight());

        // the light version's time (15:00) runs out; LiteTimeManager counts real time between its ticks
        end = System.currentTimeMillis() + 5000;
        while (!shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        }
        assertTrue("the time limit did not stop the service", shadowOf(service).isStoppedBySelf());
        assertEquals("the music plays on", ShadowMediaPlayer.State.STOPPED, player.getState());
    }
}
