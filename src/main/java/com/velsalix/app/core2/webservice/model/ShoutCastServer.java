package com.velsalix.app.core2.webservice.model;

import com.velsalix.app.core2.core.model.Song;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * SHOUTcast server statistics (XML) as the station's stats page sends them.
 * Only the current song and the song history are read, every other element is ignored.
 */
@Root(name = "SHOUTCASTSERVER", strict = false)
public class ShoutCastServer {

    /**
     * With strict = false on the root, unlisted elements are skipped. With required = false, a
     * missing element leaves the field null instead of failing the read.
     */
    @Element(name = "SONGTITLE", required = false)
    private String songTitle;

    @Element(name = "SONGURL", required = false)
    private String songUrl;

    /**
     * Each SONG entry inside SONGHISTORY becomes one Song.
     */
    @ElementList(name = "SONGHISTORY", entry = "SONG", required = false)
    private List<Song> songList;

    /**
     * Songs played last, newest first (null when the document has no SONGHISTORY).
     */
    public List<Song> getSongList() {
        return songList;
    }

    /**
     * Song url of the current song, "artist=..&title=..&duration=..&" (SHOUTcast v1 only).
     */
    public String getSongUrl() {
        return songUrl;
    }

    public String getSongTitle() {
        return songTitle;
    }

    @Override
    public String toString() {
        // Only the size of the history is printed, 0 when it is absent.
        return "ShoutCastServer{songTitle=" + songTitle + ", songUrl=" + songUrl
                + ", songs=" + (songList == null ? 0 : songList.size()) + "}";
    }
}
