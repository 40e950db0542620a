/*
 * Holds one song's metadata for the app. Simple XML maps it to a SONG element, with PLAYEDAT and
 * TITLE as child elements. Four fields carry Gson's Expose annotation. Besides plain accessors, it
 * builds two display strings of author and title. The market variant trims the title at its first
 * parenthesis.
 */
package com.velsalix.app.core2.core.model;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.velsalix.app.avm.utils.Utils;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Song object
 * This class has all song parameters and methods
 */

@Root(name = "SONG")
public class Song {
    private static final String TAG = Song.class.getName();
    /**
     * Prefix made from the fully qualified class name plus ".key_cache_".
     */
    public static final String KEY_CACHE = TAG + ".key_cache_";

    /**
     * Duration and author are marked Expose but have no Element, so they are not part of the SONG
     * XML.
     */
    @Expose
    private long duration;
    @Expose
    @Element(name = "PLAYEDAT")
    private long playDate;
    @Expose
    @Element(name = "TITLE")
    private String title;
    @Expose
    private String author;

    /**
     * The id carries neither Expose nor Element.
     */
    private int id;

    /**
     * Get played date of song.
     */
    public long getPlayDate() {
        return playDate;
    }

    public void setPlayDate(long playDate) {
        this.playDate = playDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        Log.d("ClassicHits123", "Song setTitle  Enter123 title: "+ title);
        this.title = title;
    }

    public String getAuthor() {
        Log.d("ClassicHits123", "Song getAuthor  Enter123");
        return author;
    }

    public void setAuthor(String author) {
        Log.d("ClassicHits123", "Song setAuthor  Enter123 author: "+ author);
        this.author = author;
    }

    @Override
    public String toString() {
        // Both parts go through Utils.validString before being joined with a single space.
        return String.format("%s %s", Utils.validString(author), Utils.validString(title));
    }

    public String toMarketString() {
        String marketTitle = title;
        if (title != null) {
            // Only the first "(" counts: "Hey Jude (Live) (1968)" becomes "Hey Jude". A title
            // starting with "(" becomes an empty string.
            if (title.contains("(")) marketTitle = title.substring(0, title.indexOf("(")).trim();
        }
        Log.d("MediaPlayer1", "marketTitle1: "+marketTitle + " author: "+Utils.validString(author)+" marketTitle: "+Utils.validString(marketTitle));
        return String.format("%s %s", Utils.validString(author), Utils.validString(marketTitle));
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

}
