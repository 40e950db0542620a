package com.velsalix.app.core2.webservice.parser;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import com.velsalix.app.core2.core.model.Song;
import com.velsalix.app.database.DBHelperClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The now-playing text ("id|author|title", the body ends with the line break the http layer appends)
 * gives the current song and one row of the song history.
 */
@RunWith(RobolectricTestRunner.class)
public class SongParserTest {

    @Test
    public void storesTheSongOnceInTheHistory() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SongParser parser = new SongParser(context);

        // Parsing the same now-playing text a second time must not add a second history row.
        Song song = parser.parse("1|Artist A|Song A\n");
        parser.parse("1|Artist A|Song A\n");

        assertEquals("Artist A", song.getAuthor());
        Cursor history = new DBHelperClass(context).getSongDetails();
        assertEquals(1, history.getCount());
        history.moveToFirst();
        // In the history cursor, column 1 is the title and column 2 the author.
        assertEquals("Song A", history.getString(1));
        assertEquals("Artist A", history.getString(2));
        history.close();
    }
}
