/*
 * Checks that values written through one AVMApplicationCache instance can be read through another
 * instance made with the same class. It covers strings, doubles and bundles. The writer commits,
 * then AVMApplicationCache.clearAllCache runs, and the second instance is expected to return
 * nothing afterwards.
 */
package com.velsalix.app.avm.utils.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.velsalix.app.avm.core.AVMApplicationCache;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplicationCacheValuesTest {

    @Test
    public void keepsStringsNumbersAndBundlesUntilAllCachesAreCleared() {
        AVMApplicationCache cache = new AVMApplicationCache(ApplicationCacheValuesTest.class);
        cache.putString("station", "Classic Hits");
        cache.putDouble("volume", 0.75);
        cache.putString("balance", "left");
        Bundle song = new Bundle();
        song.putString("title", "Imagine");
        song.putInt("duration", 183);
        song.putStringArrayList("authors", new ArrayList<>(Arrays.asList("John Lennon", "Yoko Ono")));
        cache.putBundle("song", song);
        cache.putBundle("empty", null);

        // A second instance keyed by the same class, so these reads pass only if the values are
        // shared by class rather than held per object.
        AVMApplicationCache read = new AVMApplicationCache(ApplicationCacheValuesTest.class);
        assertEquals("Classic Hits", read.getString("station", null));
        assertEquals(0.75, read.getDouble("volume", 0), 0);
        // "left" was stored as a string, so reading it as a double falls back to the default
        // passed in.
        assertEquals("an unreadable number gives the default", 0.5, read.getDouble("balance", 0.5), 0);
        Bundle readSong = read.getBundle("song");
        assertEquals("Imagine", readSong.getString("title"));
        assertEquals(183, readSong.getInt("duration"));
        assertEquals(Arrays.asList("John Lennon", "Yoko Ono"), readSong.getStringArrayList("authors"));
        // A null bundle stored under a key is expected to read back as null, not as an empty
        // bundle.
        assertNull(read.getBundle("empty"));

        // The commit has to succeed first, so the global clear that follows must remove values
        // that were already committed.
        assertTrue(cache.commit());
        AVMApplicationCache.clearAllCache();
        assertNull(read.getString("station", null));
        assertNull(read.getBundle("song"));
    }
}
