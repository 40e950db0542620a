/*
 * Splits a pipe-delimited response into a Song and records each titled song in a local history
 * table. parse reads the second and third tokens as author and title. saveSongDetailsIntoDatabase
 * then trims the history, skips titles already stored and inserts the new row with a timestamp in
 * seconds.
 */
package com.velsalix.app.core2.webservice.parser;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.velsalix.app.avm.webservice.Parser;
import com.velsalix.app.avm.webservice.exceptions.ParsingException;
import com.velsalix.app.core2.core.model.Song;
import com.velsalix.app.database.DBHelperClass;

import java.util.StringTokenizer;

public class SongParser implements Parser<Song> {


    private Context context;

    DBHelperClass dbHelperClass;

    public SongParser(Context context) {
        this.context = context;
    }

    @Override
    public Song parse(String response) throws ParsingException {
        // StringTokenizer drops empty fields, so "x||Title" yields author "Title" and no title.
        StringTokenizer tokenizer = new StringTokenizer(response, "|");
        Song song = new Song();
        try {

            // Only the first three tokens are read, and missing ones leave the matching fields
            // null; for example, "x|Artist|Title" gives author "Artist" and title "Title".
            for (int i = 0; i < 3; i++) {
                Log.d("ClassicHits123","SongHistoryActivity Oncreate Enter123 i: " + i);

                if (tokenizer.hasMoreTokens()) {
                    switch (i) {
                        case 0:
                            tokenizer.nextToken();
                            break;
                        case 1:
                            song.setAuthor(tokenizer.nextToken());
                            break;
                        case 2:
                            song.setTitle(tokenizer.nextToken());
                            break;
                    }
                }
            }
        } catch (Exception e) {
            ParsingException e2 = new ParsingException();
            e2.initCause(e);
            throw e2;
        }
        // A song with no title is returned but not stored.
        if (song.getTitle() != null) {
            saveSongDetailsIntoDatabase(song.getTitle(),song.getAuthor());
        }

        return song;
    }

    private void saveSongDetailsIntoDatabase(String title, String author) {
        dbHelperClass = new DBHelperClass(context);
        Cursor cursor = dbHelperClass.getSongDetails();

        long tsLong = System.currentTimeMillis()/1000;
        String timeStampLast = Long.valueOf(tsLong).toString();

        // Rows come newest first, so the last row is the oldest. Once there are 21 or more rows,
        // the rows sharing that oldest timestamp are deleted before the new song is considered.
        if(cursor.getCount() > 20 ){

            if(cursor.moveToLast()){
                Log.d("ClassicHits123","SongParser saveSongDetailsIntoDatabase cursor_timestamp: " + cursor.getString(0));
                dbHelperClass.delete(cursor.getString(0));

            }

        }
        cursor.close();

        // The duplicate check matches on the trimmed title only, so a repeated title keeps its
        // first timestamp and author.
        Cursor checkSonginList= dbHelperClass.checkSonginList(title);

        if(checkSonginList.getCount() == 0) {
            dbHelperClass.saveSongDetails(title, author, timeStampLast);
        }
        checkSonginList.close();
        dbHelperClass.close();

    }

    /**
     * True only when Integer.parseInt succeeds: "42" and "-7" pass, while "1.5", "" and null fail.
     */
    public static boolean isInteger(String input) {
        try {
            Integer.parseInt(input);
            return true;
        } catch (Throwable ignore) {
        }
        return false;
    }
}
