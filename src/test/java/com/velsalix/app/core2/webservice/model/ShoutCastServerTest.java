/*
 * Parses a full SHOUTcast version-one stats document with XmlParser into ShoutCastServer and
 * checks the fields the app reads: title, song URL and history. The extra elements (listeners, web
 * data, stream status) must not stop the parse.
 */
package com.velsalix.app.core2.webservice.model;

import static org.junit.Assert.assertEquals;

import com.velsalix.app.avm.webservice.xml.XmlParser;

import org.junit.Test;

/**
 * The station's SHOUTcast stats, read the way SongWebController reads them.
 */
public class ShoutCastServerTest {

    @Test
    public void readsTheStatsOfAVersionOneServer() throws Exception {
        String stats = "<?xml version=\"1.0\" standalone=\"yes\" ?>\n"
                + "<SHOUTCASTSERVER><CURRENTLISTENERS>12</CURRENTLISTENERS><STREAMSTATUS>1</STREAMSTATUS>"
                + "<SONGTITLE>Artist B - Song B</SONGTITLE>"
                + "<SONGURL>artist=Artist%20B&amp;title=Song%20B&amp;duration=215&amp;</SONGURL>"
                + "<WEBDATA><INDEX>1</INDEX></WEBDATA>"
                + "<LISTENERS><LISTENER><HOSTNAME>listener.example</HOSTNAME></LISTENER></LISTENERS>"
                + "<SONGHISTORY>"
                + "<SONG><PLAYEDAT>1700000100</PLAYEDAT><TITLE>Artist B - Song B</TITLE></SONG>"
                + "<SONG><PLAYEDAT>1700000000</PLAYEDAT><TITLE>Artist A - Song A</TITLE></SONG>"
                + "</SONGHISTORY></SHOUTCASTSERVER>\n";

        ShoutCastServer server = new XmlParser<>(ShoutCastServer.class).parse(stats);

        assertEquals("Artist B - Song B", server.getSongTitle());
        // The &amp; entities come back as plain & while %20 stays encoded: the parse undoes only
        // the XML escaping.
        assertEquals("artist=Artist%20B&title=Song%20B&duration=215&", server.getSongUrl());
        // History keeps document order, newest first here, with PLAYEDAT read as a long.
        assertEquals(2, server.getSongList().size());
        assertEquals(1700000100L, server.getSongList().get(0).getPlayDate());
        assertEquals("Artist A - Song A", server.getSongList().get(1).getTitle());
    }
}
