/*
 * Keeps a single SQLite table of played songs, with timestamp, song name and singer name as text
 * columns. Callers read it newest first, look songs up by name, delete by timestamp and insert new
 * rows. Each method opens its own database handle.
 */
package com.velsalix.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelperClass extends SQLiteOpenHelper {




    private static final int DATABASE_VERSION = 1;


    private static final String DATABASE_NAME = "ClassicHitsNow";

    private static final String TABLE_SONG_LIST = "song_list";

    private static final String TIMESTAMP = "timestamp";
    private static final String SONG_NAME = "song_name";
    private static final String SINGER_NAME = "singer_name";

    public DBHelperClass(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // There is no primary key or unique constraint, so the table itself accepts duplicate
        // rows.
        String listTable = "CREATE TABLE "+TABLE_SONG_LIST+" ( " +
                " "+TIMESTAMP+" TEXT , " +
                " "+SONG_NAME+" TEXT , " +
                " "+SINGER_NAME+" TEXT  " +
                " )";

        db.execSQL(listTable);

    }

    /**
     * Nothing runs on a version change, so raising DATABASE_VERSION leaves the existing table
     * unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    public void saveSongDetails(String songname,String singername,String timestamp) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // The name is trimmed to match the trimmed lookup in checkSonginList; a null name throws
        // here.
        values.put(SONG_NAME, songname.trim());
        values.put(SINGER_NAME, singername);
        values.put(TIMESTAMP, timestamp);
        // Inserting Row
        db.insert(TABLE_SONG_LIST, null, values);
        db.close(); // Closing database connection
    }

    /**
     * Matches the trimmed name exactly. The caller owns the returned cursor and must close it.
     */
    public Cursor checkSonginList(String songName) {

        Log.d("ClassicHits123","DBHelperClass songName_1: " + songName);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery(" select * from "+TABLE_SONG_LIST+" WHERE "+SONG_NAME+"= ?", new String[]{songName.trim()});
        Log.d("ClassicHits123","DBHelperClass res: " + res.getCount());


        return res;
    }

    /**
     * Returns all stored songs, newest first.
     * */
    public Cursor getSongDetails() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Timestamps are TEXT, so DESC compares strings; this matches numeric order only while all
        // values have the same number of digits.
        return db.rawQuery(" select * from "+TABLE_SONG_LIST+" order by "+TIMESTAMP+" DESC ", null);
    }

    public void deleteDetails(){
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row in the table.
        db.execSQL("delete from "+ TABLE_SONG_LIST);
    }

    public void delete(String timestamp){
        SQLiteDatabase db = this.getReadableDatabase();
        // Deletes every row whose timestamp text equals the argument, which may be more than one
        // row.
        db.delete(TABLE_SONG_LIST, TIMESTAMP + "= ?", new String[]{timestamp});

    }
}
