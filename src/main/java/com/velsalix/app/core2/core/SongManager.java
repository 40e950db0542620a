/*
 * Tracks the current song, turns ShoutCast stream metadata into a Song, and opens a Google Play
 * music search for a song. The current song is kept in a memory field backed by an
 * AVMApplicationCache under Song.KEY_CACHE. getCurrentSong() reads from the cache only while the
 * field is null, and setCurrentSong writes to both. clearCache empties the stored data but leaves
 * this instance's field as it is.
 */
package com.velsalix.app.core2.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.velsalix.app.avm.core.AVMApplicationCache;
import com.velsalix.app.avm.utils.Utils;
import com.velsalix.app.core2.core.model.Song;
import com.velsalix.app.core2.webservice.model.ShoutCastServer;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SongManager {
	
	public static final int LIKE = 1;
	public static final int DISLIKE = 0;
	
	private Context context;
	private AVMApplicationCache cache = new AVMApplicationCache(SongManager.class);
	private Song currentSong;
	
	
	public SongManager(Context context) {
		this.context = context;
	}

	/**
	 * Start google play application for current Song.
	 * @param song Current radio Song
	 */
	public void findSong(Song song) {
		if (song == null) {
			return;
		}
		
		Intent intent= null;
		try {
			// The query is the trimmed market string, URL-encoded as UTF-8; for example, "Foo Bar"
			// becomes "Foo+Bar".
			intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(										
					String.format("https://play.google.com/store/search?q=%s&c=music", URLEncoder.encode(song.toMarketString().trim(), "UTF-8"))
					));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// UTF-8 is a charset every Java platform must support, so this branch is not expected
			// to run. If it did, the untrimmed, unencoded string would be placed in the URL.
			intent = new Intent(Intent.ACTION_VIEW)
			.setData(Uri.parse(
						String.format("https://play.google.com/store/search?q=%s&c=music",
								song.toMarketString())
						));
		}
		Log.d("ClassicHits123","SongManager findSong currentSong: "+currentSong+" author: "+song.getAuthor()+" marketTitle: "+ song.getTitle() +" intent: "+intent);
		context.startActivity(intent);
	}
	
	/**
	 * Parsing from shoutcast metadata song stream.
	 * The play date is taken from the first song of the server's song list, if it lists any.
	 * 
	 * @param shoutCastServer Current radio stream shoutcast metadata
	 */
	public Song getCurrentSong(ShoutCastServer shoutCastServer) {
		// Always returns a Song; if the server is null, the Song has no fields set.
		Song song = new Song();
		if (shoutCastServer != null){
			try {
				if (shoutCastServer.getSongList() != null && !shoutCastServer.getSongList().isEmpty()) {
					song.setPlayDate(shoutCastServer.getSongList().get(0).getPlayDate());
				}
				// Each lazy pattern captures text up to the next '&', so a field at the end of the
				// string with no trailing '&' is not matched. For example, "artist=A%20B&title=C&"
				// gives the author "A B" and the title "C".
				Pattern p_artist = Pattern.compile("artist=(.*?)&");
				Pattern p_title = Pattern.compile("title=(.*?)&");
				Pattern p_duration = Pattern.compile("duration=(.*?)&");
				Matcher m_artist = p_artist.matcher(shoutCastServer.getSongUrl());
				if(m_artist.find() ) {
					song.setAuthor(URLDecoder.decode(m_artist.toMatchResult().group(1),"UTF-8"));
				}
				Matcher m_duration = p_duration.matcher(shoutCastServer.getSongUrl());
				if(m_duration.find() ) {
					// Long.valueOf throws NumberFormatException, a subclass of
					// IllegalArgumentException, so a non-numeric duration ends up in the handler
					// below.
					song.setDuration(Long.valueOf(URLDecoder.decode(m_duration.toMatchResult().group(1),"UTF-8")));
				}
				Matcher m_title = p_title.matcher(shoutCastServer.getSongUrl());
				if(m_title.find() ) {
					song.setTitle(URLDecoder.decode(m_title.toMatchResult().group(1),"UTF-8"));
				} else {
					// When no title field is present, the server's own song title is used instead.
					song.setTitle(Utils.validString(shoutCastServer.getSongTitle()));
				}
            	
            } catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				song.setTitle(Utils.validString(shoutCastServer.getSongTitle()));
			}
		}
		
		return song;
	}

	public Song getCurrentSong() {
		Log.d("ClassicHits123","getCurrentSong  Enter123 KEY_CACHE: "+Song.KEY_CACHE);
		// Loaded from the cache lazily; if the cache has nothing, the field stays null and the
		// cache is read again on the next call.
		if (currentSong == null) {
			currentSong = cache.getObject(Song.KEY_CACHE, Song.class);
		}
		return currentSong;
	}

	public void setCurrentSong(Song currentSong) {
		Log.d("ClassicHits123","setCurrentSong  Enter123");
		// The memory field and the cache are updated together, and the cache write is committed
		// right away.
		this.currentSong = currentSong;
		cache.putObject(Song.KEY_CACHE, currentSong).commit();
	}
	
	public void clearCache(){
		// Only the stored data is cleared; this instance's currentSong field keeps its value.
		cache.clear().commit();
	}
	
}
