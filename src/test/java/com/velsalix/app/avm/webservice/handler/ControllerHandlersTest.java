package com.velsalix.app.avm.webservice.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.velsalix.R;
import com.velsalix.app.avm.core.AVMApplication;
import com.velsalix.app.avm.core.BaseException;
import com.velsalix.app.avm.dialogues.ProgressDialogFragment;
import com.velsalix.app.avm.dialogues.dialog.fragment.InfoDialogFragment;
import com.velsalix.app.avm.webservice.WebService;
import com.velsalix.app.avm.webservice.WebServiceHandler;
import com.velsalix.app.avm.webservice.checker.DefaultExceptionChecker;
import com.velsalix.app.avm.webservice.exceptions.ResponseException;
import com.velsalix.app.avm.webservice.exceptions.WebServiceException;
import com.velsalix.app.avm.webservice.json.JsonParser;
import com.velsalix.app.avm.webservice.json.model.response.Response;
import com.velsalix.app.avm.webservice.manager.DefaultHttpManager;
import com.velsalix.app.avm.webservice.method.GetRequestMethod;
import com.velsalix.app.avm.webservice.simple.StringParser;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The controller handlers around calls to a server on this machine; the calls' background work waits until
 * {@link #finishCalls()}, so what a handler shows during a call can be seen.
 */
@RunWith(RobolectricTestRunner.class)
public class ControllerHandlersTest {

    private final PausedExecutorService background = new PausedExecutorService();
    private final List<Object> results = new ArrayList<>();
    private HttpServer server;
    private String url;
    private FragmentActivity activity;
    private WebService webService;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] reply = (path.equals("/song") ? "Imagine"
                    : path.equals("/failed") ? "{\"result\":{\"succeeded\":false,\"exceptions\":[\"Unknown device\",\"Try later\"]}}"
                    : path.equals("/done") ? "{\"result\":{\"succeeded\":true}}"
                    : path.equals("/refused") ? "{\"result\":{\"succeeded\":false}}"
                    : path.equals("/bare") ? "{}" : "").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        ShadowPausedAsyncTask.overrideExecutor(background);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        webService = new WebService(new DefaultHttpManager());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void simpleControllerHandlerShowsItsProgressViewDuringACallAndTheErrorAfterOne() {
        View progress = new View(activity);
        progress.setVisibility(View.GONE);
        View content = new View(activity);

        webService.executeAsync(new GetRequestMethod(url + "/song"), new StringParser(),
                new SimpleControllerHandler<String, Void>(activity, progress, content) {
                    @Override
                    protected void onPostExecute(String result) {
                        hideProgressBar();
                        results.add(result);
                    }
                }, new PassingHandler());
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.INVISIBLE, content.getVisibility());
        finishCalls();
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals("Imagine\n", results.get(0));

        webService.executeAsync(new GetRequestMethod(url + "/empty"), new StringParser(),
                new SimpleControllerHandler<String, Void>(activity, progress, content) {
                    @Override
                    protected void onPostExecute(String result) {
                        results.add(result);
                    }
                }, new PassingHandler());
        assertEquals(View.VISIBLE, progress.getVisibility());
        finishCalls();
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(1, results.size());
        assertShownError(new ResponseException());
    }

    @Test
    public void simpleDialogControllerHandlerShowsAProgressDialogDuringACallAndAnAlertOnAnError() {
        webService.executeAsync(new GetRequestMethod(url + "/song"), new StringParser(),
                new SimpleDialogControllerHandler<String, Void>(activity.getSupportFragmentManager(), "Loading", activity) {
                    @Override
                    protected void onPostExecute(String result) {
                        hideProgressBar();
                        results.add(result);
                    }
                }, new PassingHandler());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(ProgressDialogFragment.class).getDialog().isShowing());
        finishCalls();
        assertNull(shown(ProgressDialogFragment.class));
        assertEquals("Imagine\n", results.get(0));

        webService.executeAsync(new GetRequestMethod(url + "/empty"), new StringParser(),
                new SimpleDialogControllerHandler<String, Void>(activity.getSupportFragmentManager(), activity) {
                    @Override
                    protected void onPostExecute(String result) {
                        results.add(result);
                    }
                }, new PassingHandler());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(ProgressDialogFragment.class).getDialog().isShowing());
        finishCalls();
        assertNull(shown(ProgressDialogFragment.class));
        assertEquals(1, results.size());
        assertShownError(new ResponseException());
    }

    @Test
    public void defaultExceptionCheckerTurnsAFailedResponseIntoAWebServiceException() throws Exception {
        List<BaseException> errors = new ArrayList<>();
        webService.executeAsync(new GetRequestMethod(url + "/failed"), new JsonParser<>(Response.class),
                new WebServiceHandler<Response, Response, Void>(new DefaultExceptionChecker<Response>()) {
                    @Override
                    protected Response doInBackground(Response response) {
                        results.add(response);
                        return response;
                    }

                    @Override
                    protected void onError(BaseException exception) {
                        errors.add(exception);
                    }
                });
        finishCalls();
        assertTrue(results.isEmpty());
        assertEquals(WebServiceException.class, errors.get(0).getClass());
        assertEquals("Unknown device, Try later", errors.get(0).getUserMessage());
        assertEquals(AVMApplication.getInstance().getString(R.string.msg_sorry_header), errors.get(0).getTitle());

        DefaultExceptionChecker<Response> checker = new DefaultExceptionChecker<>();
        checker.onCheckError(webService.execute(null, new GetRequestMethod(url + "/done"), new JsonParser<>(Response.class)));
        String operationError = String.format(AVMApplication.getInstance().getString(R.string.msg_error_operation), 408);
        for (String path : new String[]{"/refused", "/bare"}) {
            try {
                checker.onCheckError(webService.execute(null, new GetRequestMethod(url + path), new JsonParser<>(Response.class)));
                fail("no error for " + path);
            } catch (WebServiceException e) {
                assertEquals(operationError, e.getUserMessage());
            }
        }
    }

    private void finishCalls() {
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T shown(Class<T> type) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (type.isInstance(fragment)) {
                    return (T) fragment;
                }
            }
        }
        return null;
    }

    private void assertShownError(BaseException expected) {
        InfoDialogFragment dialog = shown(InfoDialogFragment.class);
        assertEquals(expected.getTitle(), dialog.getSettings().getTitle());
        assertEquals(expected.getUserMessage(), dialog.getSettings().getMessage());
        assertTrue(dialog.getDialog().isShowing());
    }

    private static class PassingHandler extends WebServiceHandler<String, String, Void> {
        @Override
        protected String doInBackground(String response) {
            return response;
        }
    }
}
