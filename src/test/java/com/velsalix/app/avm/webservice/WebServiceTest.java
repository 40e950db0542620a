/*
 * Drives WebService against a LocalServer that is started before each test and closed after it, so
 * every test sees the same five canned paths. The first test runs a GET, a form POST and a
 * re-pointed POST through each of the two BaseHttpManager implementations. It checks that
 * JsonParser, XmlParser and StringParser give the same values from both. The second test checks
 * which BaseException subclass each failure raises, then the title and message ErrorConstructor
 * builds from it, ending with the device offline. expectError and assertShown hold the shared
 * catch-and-check steps.
 */
package com.velsalix.app.avm.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.velsalix.R;
import com.velsalix.app.avm.LocalServer;
import com.velsalix.app.avm.core.AVMApplication;
import com.velsalix.app.avm.core.BaseException;
import com.velsalix.app.avm.dialogues.constructor.ErrorConstructor;
import com.velsalix.app.avm.dialogues.dialog.fragment.InfoDialogFragment;
import com.velsalix.app.avm.webservice.exceptions.ConnectionException;
import com.velsalix.app.avm.webservice.exceptions.ParsingException;
import com.velsalix.app.avm.webservice.exceptions.ResponseException;
import com.velsalix.app.avm.webservice.exceptions.WebServiceException;
import com.velsalix.app.avm.webservice.json.JsonParser;
import com.velsalix.app.avm.webservice.manager.AndroidHttpManager;
import com.velsalix.app.avm.webservice.manager.BaseHttpManager;
import com.velsalix.app.avm.webservice.manager.DefaultHttpManager;
import com.velsalix.app.avm.webservice.method.GetRequestMethod;
import com.velsalix.app.avm.webservice.method.PostRequestMethod;
import com.velsalix.app.avm.webservice.simple.StringParser;
import com.velsalix.app.avm.webservice.xml.XmlParser;
import com.velsalix.app.core2.core.model.Song;

import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Requests through both http managers to a server on this machine, parsed as the app parses them.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

    /**
     * Created anew by startServer for every test; each test gets its URLs from it through
     * url(path).
     */
    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        // Paths answered: one song as JSON and one as XML, /form echoing the request method and
        // the body it received, /bad with HTML that neither parser accepts, and /empty with an
        // empty body.
        server = new LocalServer()
                .answer("/song.json", "{\"author\":\"John Lennon\",\"title\":\"Imagine\",\"duration\":183}")
                .answer("/song.xml", "<SONG><PLAYEDAT>1500</PLAYEDAT><TITLE>Imagine</TITLE></SONG>")
                .answer("/form", (exchange, body) -> exchange.getRequestMethod() + " " + body)
                .answer("/bad", "<html>Bad gateway</html>")
                .answer("/empty", "");
    }

    @After
    public void stopServer() {
        // Runs after every test, even a failed one, so each test's server is closed before the
        // next test starts its own.
        server.close();
    }

    @Test
    public void getAndPostThroughBothManagers() throws Exception {
        // Both managers go through the same checks, so any difference in how either one sends or
        // reads requests fails here.
        for (BaseHttpManager<?> manager : new BaseHttpManager<?>[]{new AndroidHttpManager(), new DefaultHttpManager()}) {
            WebService webService = new WebService(manager);

            Song json = webService.execute(null, new GetRequestMethod(server.url("/song.json")), new JsonParser<>(Song.class));
            // Song's toString is expected to join author and title with one space: "John Lennon" +
            // " " + "Imagine".
            assertEquals("John Lennon Imagine", json.toString());
            assertEquals(183, json.getDuration());

            Song xml = webService.execute(null, new GetRequestMethod(server.url("/song.xml")), new XmlParser<>(Song.class));
            assertEquals("Imagine", xml.getTitle());
            // The XML <PLAYEDAT>1500</PLAYEDAT> is expected back from getPlayDate as the number
            // 1500.
            assertEquals(1500, xml.getPlayDate());

            PostRequestMethod post = new PostRequestMethod(server.url("/form"), Arrays.<NameValuePair>asList(
                    new BasicNameValuePair("name", "Jürgen"), new BasicNameValuePair("song", "Let It Be")));
            // The expected echo shows the form encoding: ü becomes its UTF-8 bytes %C3%BC, spaces
            // become +, pairs are joined with &, and the answer read back ends in a newline.
            assertEquals("POST name=J%C3%BCrgen&song=Let+It+Be\n", webService.execute(null, post, new StringParser()));
            // setUrl re-points the same POST object; the test expects the fixed /song.json answer
            // for a POST too, so the JSON parser yields the song again.
            post.setUrl(server.url("/song.json"));
            assertEquals("John Lennon Imagine", webService.execute(null, post, new JsonParser<>(Song.class)).toString());
        }
    }

    @Test
    public void errorsReachTheUserAsTheirMessages() {
        WebService webService = new WebService(new DefaultHttpManager());
        // msg_error_operation is a format string; each failure below is expected to fill it with
        // its own number (405 for the empty response, 406 for the unparsable one).
        String operationError = AVMApplication.getInstance().getString(R.string.msg_error_operation);

        BaseException empty = expectError(webService, new GetRequestMethod(server.url("/empty")), new StringParser());
        assertEquals(ResponseException.class, empty.getClass());
        assertShown(empty, R.string.msg_sorry_header, String.format(operationError, 405));

        BaseException badJson = expectError(webService, new GetRequestMethod(server.url("/bad")), new JsonParser<>(Song.class));
        assertEquals(ParsingException.class, badJson.getClass());
        // getParsingData keeps the raw body that failed to parse, including the trailing newline
        // read back from the server.
        assertEquals("<html>Bad gateway</html>\n", ((ParsingException) badJson).getParsingData());
        assertShown(badJson, R.string.msg_sorry_header, String.format(operationError, 406));
        // A WebServiceException built with a message shows that message itself rather than the
        // formatted operation error.
        assertShown(new WebServiceException("Quota at 100%"), R.string.msg_sorry_header, "Quota at 100%");
        assertEquals(ParsingException.class,
                expectError(webService, new GetRequestMethod(server.url("/bad")), new XmlParser<>(Song.class)).getClass());

        ConnectivityManager connectivity = (ConnectivityManager) AVMApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the call is expected to fail as a ConnectionException, shown
        // under the attention header rather than the sorry header.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        BaseException offline = expectError(webService, new GetRequestMethod(server.url("/song.json")), new StringParser());
        assertEquals(ConnectionException.class, offline.getClass());
        assertShown(offline, R.string.msg_attention_header,
                AVMApplication.getInstance().getString(R.string.msg_error_connection));
    }

    /**
     * Returns the BaseException that execute throws; if execute returns normally, fail throws and
     * ends the test, so callers never receive the null.
     */
    private static BaseException expectError(WebService webService, GetRequestMethod method, Parser<?> parser) {
        try {
            webService.execute(null, method, parser);
        } catch (BaseException e) {
            return e;
        }
        fail("no error for " + method.getStringRequest());
        return null;
    }

    private static void assertShown(BaseException error, int title, String message) {
        // ErrorConstructor gets null as its second argument here; constructSettings yields the
        // title and message the error dialog would show.
        InfoDialogFragment.InfoDialogSettings settings = new ErrorConstructor(error, null).constructSettings();
        assertEquals(AVMApplication.getInstance().getString(title), settings.getTitle());
        assertEquals(message, settings.getMessage());
    }
}
