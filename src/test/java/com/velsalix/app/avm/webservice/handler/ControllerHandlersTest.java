/*
 * Checks what the controller handlers show while a WebService.executeAsync call runs and after it
 * ends. setUp sends every AsyncTask to a PausedExecutorService, so a started call does nothing
 * until finishCalls runs. finishCalls first runs the queued background work, then idles the main
 * looper so the result is delivered. Between the call and finishCalls the tests read the progress
 * view or progress dialog. After it they read results, the list the handlers fill, and the
 * InfoDialogFragment the activity shows.
 */
package com.velsalix.app.avm.webservice.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.velsalix.R;
import com.velsalix.app.avm.LocalServer;
import com.velsalix.app.avm.core.AVMApplication;
import com.velsalix.app.avm.core.BaseException;
import com.velsalix.app.avm.dialogues.ProgressDialogFragment;
import com.velsalix.app.avm.dialogues.dialog.fragment.InfoDialogFragment;
import com.velsalix.app.avm.ui.UiTestUtils;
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

    /**
     * Queues the background work of every AsyncTask started in a test until finishCalls calls
     * runAll.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    /**
     * Filled by the handlers' onPostExecute or doInBackground; its size shows whether a result was
     * delivered at all.
     */
    private final List<Object> results = new ArrayList<>();
    private LocalServer server;
    private FragmentActivity activity;
    private WebService webService;

    @Before
    public void setUp() throws Exception {
        // /song answers plain text. Among the JSON answers, /failed fails with two exception
        // messages, /done succeeded, /refused failed with no messages, and /bare has no result
        // object. /empty answers nothing.
        server = new LocalServer()
                .answer("/song", "Imagine")
                .answer("/failed", "{\"result\":{\"succeeded\":false,\"exceptions\":[\"Unknown device\",\"Try later\"]}}")
                .answer("/done", "{\"result\":{\"succeeded\":true}}")
                .answer("/refused", "{\"result\":{\"succeeded\":false}}")
                .answer("/bare", "{}")
                .answer("/empty", "");
        // Must come before any executeAsync so that every task started in these tests waits in
        // background until finishCalls.
        ShadowPausedAsyncTask.overrideExecutor(background);
        // setup() takes the activity through create, start and resume, so its fragment manager can
        // show the dialogs checked below.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        webService = new WebService(new DefaultHttpManager());
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void simpleControllerHandlerShowsItsProgressViewDuringACallAndTheErrorAfterOne() {
        // Starts GONE so the VISIBLE check below proves the handler showed it when the call began.
        View progress = new View(activity);
        progress.setVisibility(View.GONE);
        View content = new View(activity);

        // PassingHandler returns the response unchanged from doInBackground; this anonymous
        // handler's onPostExecute hides the progress itself before recording the result.
        webService.executeAsync(new GetRequestMethod(server.url("/song")), new StringParser(),
                new SimpleControllerHandler<String, Void>(activity, progress, content) {
                    @Override
                    protected void onPostExecute(String result) {
                        hideProgressBar();
                        results.add(result);
                    }
                }, new PassingHandler());
        // While the call waits, progress is shown and content is made INVISIBLE, not GONE, which
        // keeps content's space in the layout.
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.INVISIBLE, content.getVisibility());
        finishCalls();
        // After finishCalls both views are expected back: progress GONE and content VISIBLE.
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, content.getVisibility());
        // The StringParser result ends with a newline after the server's text.
        assertEquals("Imagine\n", results.get(0));

        // This handler's onPostExecute never calls hideProgressBar, yet the checks below expect
        // progress hidden after the failed call, so the error path must restore the views itself.
        webService.executeAsync(new GetRequestMethod(server.url("/empty")), new StringParser(),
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
        // Still one entry: the empty response is an error, so onPostExecute never ran for the
        // second call.
        assertEquals(1, results.size());
        // A new ResponseException supplies the expected title and message; the dialog is compared
        // by those texts, not by identity.
        assertShownError(new ResponseException());
    }

    @Test
    public void simpleDialogControllerHandlerShowsAProgressDialogDuringACallAndAnAlertOnAnError() {
        webService.executeAsync(new GetRequestMethod(server.url("/song")), new StringParser(),
                new SimpleDialogControllerHandler<String, Void>(activity.getSupportFragmentManager(), "Loading", activity) {
                    @Override
                    protected void onPostExecute(String result) {
                        hideProgressBar();
                        results.add(result);
                    }
                }, new PassingHandler());
        UiTestUtils.assertShown(activity, ProgressDialogFragment.class);
        finishCalls();
        // After the call the progress dialog must be gone, so shown is checked for null instead of
        // using assertShown.
        assertNull(UiTestUtils.shown(activity, ProgressDialogFragment.class));
        assertEquals("Imagine\n", results.get(0));

        webService.executeAsync(new GetRequestMethod(server.url("/empty")), new StringParser(),
                new SimpleDialogControllerHandler<String, Void>(activity.getSupportFragmentManager(), activity) {
                    @Override
                    protected void onPostExecute(String result) {
                        results.add(result);
                    }
                }, new PassingHandler());
        UiTestUtils.assertShown(activity, ProgressDialogFragment.class);
        finishCalls();
        // The progress dialog is dismissed on the error path too, though this handler never calls
        // hideProgressBar.
        assertNull(UiTestUtils.shown(activity, ProgressDialogFragment.class));
        assertEquals(1, results.size());
        assertShownError(new ResponseException());
    }

    @Test
    public void defaultExceptionCheckerTurnsAFailedResponseIntoAWebServiceException() throws Exception {
        List<BaseException> errors = new ArrayList<>();
        // The checker runs on the parsed Response; the /failed answer is expected to stop the task
        // there and reach onError instead of doInBackground.
        webService.executeAsync(new GetRequestMethod(server.url("/failed")), new JsonParser<>(Response.class),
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
        // Empty results prove doInBackground was skipped once the checker raised the error.
        assertTrue(results.isEmpty());
        assertEquals(WebServiceException.class, errors.get(0).getClass());
        // The answer's two exceptions entries, "Unknown device" and "Try later", are expected
        // joined with ", " as the user message.
        assertEquals("Unknown device, Try later", errors.get(0).getUserMessage());
        assertEquals(AVMApplication.getInstance().getString(R.string.msg_sorry_header), errors.get(0).getTitle());

        DefaultExceptionChecker<Response> checker = new DefaultExceptionChecker<>();
        // /done has succeeded set to true, so onCheckError must return without throwing; a throw
        // here fails the test.
        checker.onCheckError(webService.execute(null, new GetRequestMethod(server.url("/done")), new JsonParser<>(Response.class)));
        // Both a false succeeded with no exceptions list and a missing result object are expected
        // to give the operation error formatted with 408.
        String operationError = String.format(AVMApplication.getInstance().getString(R.string.msg_error_operation), 408);
        for (String path : new String[]{"/refused", "/bare"}) {
            try {
                checker.onCheckError(webService.execute(null, new GetRequestMethod(server.url(path)), new JsonParser<>(Response.class)));
                // Reached only if onCheckError did not throw; the AssertionError from fail is not
                // a WebServiceException, so the catch below lets it through.
                fail("no error for " + path);
            } catch (WebServiceException e) {
                assertEquals(operationError, e.getUserMessage());
            }
        }
    }

    /**
     * Order matters: runAll finishes the background work, which posts its result to the main
     * looper; idle then runs that post, calling onPostExecute or onError and making their UI
     * changes.
     */
    private void finishCalls() {
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertShownError(BaseException expected) {
        // Returns the shown InfoDialogFragment, whose settings must carry the expected error's
        // title and message.
        InfoDialogFragment dialog = UiTestUtils.assertShown(activity, InfoDialogFragment.class);
        assertEquals(expected.getTitle(), dialog.getSettings().getTitle());
        assertEquals(expected.getUserMessage(), dialog.getSettings().getMessage());
    }

    /**
     * Background handler that returns the parsed String unchanged, so each test's own handler
     * receives exactly what StringParser produced.
     */
    private static class PassingHandler extends WebServiceHandler<String, String, Void> {
        @Override
        protected String doInBackground(String response) {
            return response;
        }
    }
}
