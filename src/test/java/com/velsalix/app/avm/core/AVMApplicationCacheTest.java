/*
 * Checks two pieces of the core under Robolectric. A current song written through one SongManager
 * reads back whole through a second one, and a null stored in an AVMApplicationCache reads back as
 * null. Disposing the application after its loading step ends the process.
 */
package com.velsalix.app.avm.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.velsalix.app.core2.core.SongManager;
import com.velsalix.app.core2.core.model.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class AVMApplicationCacheTest {

    @Test
    public void currentSongSurvivesANewSongManager() {
        Song song = new Song();
        song.setAuthor("John Lennon");
        song.setTitle("Imagine");
        song.setPlayDate(1500);
        new SongManager(RuntimeEnvironment.getApplication()).setCurrentSong(song);

        // A fresh SongManager reads the song, so author, title and play date must come back
        // through state the two instances share, not the first one's fields.
        Song read = new SongManager(RuntimeEnvironment.getApplication()).getCurrentSong();
        assertEquals("John Lennon", read.getAuthor());
        assertEquals("Imagine", read.getTitle());
        assertEquals(1500, read.getPlayDate());

        AVMApplicationCache cache = new AVMApplicationCache(AVMApplicationCacheTest.class);
        // Null is stored and committed under the key, so the typed read afterwards must yield
        // null.
        cache.putObject("song", null).commit();
        assertNull(cache.getObject("song", Song.class));
    }

    @Test
    public void disposeWithoutAConnectEventStillEndsTheProcess() {
        AVMApplication application = AVMApplication.getInstance();
        // Loading runs and dispose follows with no connect event in between; Robolectric's process
        // shadow records the kill of this pid rather than ending the JVM.
        application.onLoadingApplication();
        application.onDispose();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
