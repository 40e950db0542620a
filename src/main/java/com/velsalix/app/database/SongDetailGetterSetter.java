package com.velsalix.app.database;

/**
 * One row of the song history table: when the song was stored, its name and its singer.
 */
public class SongDetailGetterSetter {

    /**
     * All three fields stay null until they are set. Each is a plain string as stored.
     */
    private String timestamp;
    private String songName;
    private String singerName;

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }
}
