/*
 * Starts and cancels three asynchronous web calls for songs. The first fetches a song list parsed
 * from XML into a ShoutCastServer, the second a single Song parsed by SongParser, and the third
 * sends a like vote whose plain-text reply is passed on as a String. Each execute method builds a
 * GetRequestMethod from string resources and hands it, with a parser and the caller-set
 * ControllerHandler, to webService.executeAsync. It keeps the returned AsyncTask in a field so
 * that a repeat call or cancelAllTask can stop it. Set each handler before its execute call,
 * because the field's current value is what gets passed along.
 */
package com.velsalix.app.core2.webservice.controller.get;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.velsalix.R;
import com.velsalix.app.avm.core.TaskResult;
import com.velsalix.app.avm.webservice.ControllerHandler;
import com.velsalix.app.avm.webservice.WebServiceHandler;
import com.velsalix.app.avm.webservice.controller.AndroidBaseController;
import com.velsalix.app.avm.webservice.method.GetRequestMethod;
import com.velsalix.app.avm.webservice.simple.StringParser;
import com.velsalix.app.avm.webservice.xml.XmlParser;
import com.velsalix.app.core2.core.model.Song;
import com.velsalix.app.core2.webservice.model.ShoutCastServer;
import com.velsalix.app.core2.webservice.parser.SongParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SongWebController extends AndroidBaseController {
    /**
     * Running song-list task; null when none has been started or after cancelTaskGetSongList.
     */
    private AsyncTask<?, ?, ?> taskGetSongList;
    private ControllerHandler<ShoutCastServer, Void> taskGetSongListHandler;

    public void setTaskGetSongListHandler(ControllerHandler<ShoutCastServer, Void> taskGetSongListHandler) {
        this.taskGetSongListHandler = taskGetSongListHandler;
    }

    public void executeTaskGetSongList() {
        // Cancels any earlier list fetch first, so this field tracks at most one running list
        // task.
        cancelTaskGetSongList();

        String url = getUrlFromResource(R.string.base_url, R.string.services_method_get_song);
        Log.d("ClassicHits123","SongWebController execute__Song__list url: "+url);
        GetRequestMethod requestMethod = new GetRequestMethod(url);
        Log.d("ClassicHits123","SongWebController execute__Song__list requestMethod: "+requestMethod);
        // Only this list request gets the authorization and User-Agent headers from setRequest.
        setRequest(requestMethod);
        XmlParser xmlParser = new XmlParser(ShoutCastServer.class);
        Log.d("ClassicHits123","SongWebController execute__Song__list xmlParser: "+xmlParser);
        // The WebServiceHandler logs the parsed ShoutCastServer and passes it through unchanged.
        taskGetSongList = webService.executeAsync(requestMethod, xmlParser, taskGetSongListHandler, new WebServiceHandler<ShoutCastServer, ShoutCastServer, Void>() {
            @Override
            protected ShoutCastServer doInBackground(ShoutCastServer response) {
                Log.d("ClassicHits123","SongWebController execute__Song__list  response: "+response);
                return response;
            }
        });
    }

    private ControllerHandler<String, Void> taskLikeHandler;

    public void setTaskLikeHandler(ControllerHandler<String, Void> taskLikeHandler) {
        this.taskLikeHandler = taskLikeHandler;
    }

    /**
     * sign goes into the v query parameter as given; the throws clause comes from
     * URLEncoder.encode with a named charset.
     */
    public void executeTaskLike(Song song, int sign) throws UnsupportedEncodingException {
        // Cancels a vote still in flight so that only the newest one is tracked; the field is
        // overwritten at the end of this method.
        if (taskLike != null) {
            taskLike.cancel(true);
        }
        String url = getUrlFromResource(R.string.base_url_like, R.string.services_method_like);
        // Appends a query template to the resource URL; its six %s slots are filled by the second
        // String.format below, so the resource URL also passes through format a second time.
        url = String.format("%s%s", url, "cast.php?i=%s&v=%s&t=%s&a=%s&s=%s&id=%s");
        Log.d("ClassicHits123","SongWebController executeTaskLike"+" url: "+url);
        // Fills i, v, t, a, s and id in order: song id, sign, encoded title, encoded author, the
        // constant 3 and the device ID. URLEncoder turns spaces into plus signs, which are
        // rewritten to %20, so Hey Jude becomes Hey+Jude and then Hey%20Jude; a literal plus in a
        // title is already escaped to %2B and is left alone.
        GetRequestMethod requestMethod = new GetRequestMethod(
                String.format(url, song.getId(), sign, URLEncoder.encode(song.getTitle(), "utf-8").replace("+","%20"), URLEncoder.encode(song.getAuthor(), "utf-8").replace("+", "%20"), 3, application.getDeviceID()));
        Log.d("ClassicHits123","SongWebController executeTaskLike"+" requestMethod: "+requestMethod);
        // The vote reply is read as raw text rather than parsed into a model.
        StringParser stringParser = new StringParser();
        taskLike = webService.executeAsync(requestMethod, stringParser, taskLikeHandler, new WebServiceHandler<String, String, Void>() {
            @Override
            protected String doInBackground(String response) {
                Log.d("ClassicHits123","SongWebController executeTaskLike"+" doInBackground response: "+response);
                return response;
            }
        });
    }

    /**
     * Running vote task, replaced on each executeTaskLike call.
     */
    private AsyncTask<?, ?, ?> taskLike;
    private ControllerHandler<Song, Void> taskGetSongHandler;
    /**
     * Running single-song task; null when idle.
     */
    private AsyncTask<Void, Void, TaskResult<Song>> taskGetSong;

    public void setTaskGetSongHandler(ControllerHandler<Song, Void> taskGetSongHandler) {
        this.taskGetSongHandler = taskGetSongHandler;
    }

    /**
     * context is used only to build SongParser, and no authorization header is added to this
     * request.
     */
    public void executeTaskGetSong(Context context) {
        cancelTaskGetSong();

        String url = getUrlFromResource(R.string.base_url_like, R.string.services_method_song);
        Log.d("ClassicHits123","SongWebController execute__Song url: "+url);
        GetRequestMethod requestMethod = new GetRequestMethod(url);
        Log.d("ClassicHits123","SongWebController execute__Song requestMethod: "+requestMethod);
        SongParser parser = new SongParser(context);
        Log.d("ClassicHits123","SongWebController execute__Song parser: "+parser);
        taskGetSong = webService.executeAsync(requestMethod, parser, taskGetSongHandler, new WebServiceHandler<Song, Song, Void>() {
            @Override
            protected Song doInBackground(Song response) {
                Log.d("ClassicHits123","SongWebController execute__Song response: "+response);
                return response;
            }
        });
    }

    /**
     * Adds HTTP Basic authorization built from the username and password string resources, joined
     * by a colon and Base64-encoded. NO_WRAP keeps the encoded value on one line, because a line
     * break would corrupt the header. Also sets a fixed desktop browser User-Agent.
     */
    private void setRequest(GetRequestMethod requestMethod) {
        String userCredentials = String.format("%s:%s", application.getString(R.string.username), application.getString(R.string.password));
        String basicAuth = "Basic " + Base64.encodeToString(userCredentials.getBytes(), Base64.NO_WRAP);
        requestMethod.addHeader("Authorization", basicAuth);
        requestMethod.addHeader("User-Agent","Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/31.0.1650.63 Safari/537.36");
    }

    /**
     * Cancels with interruption allowed and clears the field, so a repeat call or a call with
     * nothing running does nothing.
     */
    public void cancelTaskGetSongList() {
        if (taskGetSongList != null) {
            taskGetSongList.cancel(true);
            taskGetSongList = null;
        }
    }

    public void cancelTaskGetSong() {
        if (taskGetSong != null) {
            taskGetSong.cancel(true);
            taskGetSong = null;
        }
    }

    /**
     * Stops the list task and the single-song task.
     */
    @Override
    public void cancelAllTask() {
        cancelTaskGetSong();
        cancelTaskGetSongList();
    }



}
