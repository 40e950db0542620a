/*
 * Posts bodies built by FileRequestMethod and JsonRequestMethod to a LocalServer whose /echo path
 * answers with the request's Content-Type header, a newline and the body. Each test reads that
 * echo back through StringParser, so it sees exactly what was sent. A new server, URL and
 * WebService over DefaultHttpManager are made before each test, and the server is closed after it.
 * The XmlGenerator test needs no server: it parses a Category from XML and writes it back out.
 */
package com.velsalix.app.avm.webservice.method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.provider.Settings;

import com.velsalix.app.avm.LocalServer;
import com.velsalix.app.avm.core.AVMApplication;
import com.velsalix.app.avm.utils.calendar.models.Category;
import com.velsalix.app.avm.webservice.MimeType;
import com.velsalix.app.avm.webservice.WebService;
import com.velsalix.app.avm.webservice.exceptions.GenerateException;
import com.velsalix.app.avm.webservice.json.JsonGenerator;
import com.velsalix.app.avm.webservice.json.method.JsonRequestMethod;
import com.velsalix.app.avm.webservice.json.model.request.Request;
import com.velsalix.app.avm.webservice.manager.DefaultHttpManager;
import com.velsalix.app.avm.webservice.simple.StringParser;
import com.velsalix.app.avm.webservice.xml.XmlGenerator;
import com.velsalix.app.avm.webservice.xml.XmlParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Request bodies made by the library, posted to a server on this machine that echoes their type and body.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestMethodsTest {

    private LocalServer server;
    private String url;
    private WebService webService;

    @Before
    public void startServer() throws Exception {
        // getFirst takes only the first Content-Type value, so the echo's first line is the type
        // the request declared.
        server = new LocalServer().answer("/echo",
                (exchange, body) -> exchange.getRequestHeaders().getFirst("Content-Type") + "\n" + body);
        url = server.url("/echo");
        webService = new WebService(new DefaultHttpManager());
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void fileRequestMethodUploadsTheFileAndParametersAsMultipart() throws Exception {
        // createTempFile adds random characters to the name, so the expected filename header uses
        // file.getName() rather than a fixed name.
        File file = File.createTempFile("cover", ".json");
        Files.write(file.toPath(), "{\"station\":\"Classic Hits\"}".getBytes(StandardCharsets.UTF_8));

        String echo = webService.execute(null, new FileRequestMethod(url,
                Collections.<NameValuePair>singletonList(new BasicNameValuePair("author", "Jürgen")),
                new FileRequestMethod.SendingFile("upload", file, MimeType.json)), new StringParser());

        // The boundary changes per request, so only the start of the Content-Type is checked.
        assertTrue(echo, echo.startsWith("multipart/form-data; boundary="));
        // The file part must carry the field name "upload", the file's own name and the MIME type
        // given as MimeType.json.
        assertTrue(echo, echo.contains("Content-Disposition: form-data; name=\"upload\"; filename=\"" + file.getName() + "\"\n"
                + "Content-Type: application/json\n"));
        assertTrue(echo, echo.contains("{\"station\":\"Classic Hits\"}"));
        assertTrue(echo, echo.contains("Content-Disposition: form-data; name=\"author\""));
        // The ü is expected as is, not percent-encoded as in the form body of WebServiceTest.
        assertTrue(echo, echo.contains("Jürgen"));
    }

    @Test
    public void jsonRequestMethodPostsTheWrappedRequest() throws Exception {
        // Robolectric's Settings.Secure lets the test set ANDROID_ID, which the Request is
        // expected to send as udid.
        Settings.Secure.putString(AVMApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");

        String echo = webService.execute(null, new JsonRequestMethod(url, new JsonGenerator(new Request())), new StringParser());

        // The country comes from the default Locale of the machine running the test, so it is read
        // there rather than written in.
        assertEquals("application/json\n{\"request\":{\"udid\":\"device-1\",\"user_country\":\""
                + Locale.getDefault().getCountry() + "\"}}\n", echo);
    }

    @Test
    public void xmlGeneratorWritesTheAnnotatedRequest() throws Exception {
        // Builds the Category by parsing, then checks that generating it yields the same element
        // with NAME indented by three spaces.
        Category category = new XmlParser<>(Category.class).parse("<category id=\"7\"><NAME>Cult</NAME></category>");

        String xml = new XmlGenerator<>(category).generate();

        assertEquals("<category id=\"7\">\n   <NAME>Cult</NAME>\n</category>", xml);
        try {
            // A null object must make generate throw GenerateException; returning anything fails
            // the test.
            new XmlGenerator<>(null).generate();
            fail("nothing to write");
        } catch (GenerateException expected) {
        }
    }
}
