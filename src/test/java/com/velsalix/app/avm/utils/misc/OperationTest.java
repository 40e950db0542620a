/*
 * Checks how Operation launches AsyncTask subclasses given by class. It builds the task, passing
 * the test as the enclosing instance when the class is an inner one, and executes it with the
 * operation itself in front of the caller's arguments. A paused executor holds the background work
 * until runAll, and the main looper must be idled before onPostExecute runs. This lets each test
 * control exactly when each step happens.
 */
package com.velsalix.app.avm.utils.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.velsalix.app.avm.core.Operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class OperationTest {

    /**
     * Shared by every RecordingTask through its enclosing test, and filled in the order that
     * background runs and cancellations happen.
     */
    private final List<Object> events = new ArrayList<>();

    /** Operation makes it with the test as its enclosing instance. */
    public class RecordingTask extends AsyncTask<Object, Void, Object[]> {

        @Override
        protected Object[] doInBackground(Object... params) {
            events.add(Arrays.asList(params));
            return params;
        }

        @Override
        protected void onPostExecute(Object[] params) {
            ((Operation) params[0]).executed(this);
        }

        @Override
        public void onCancelled() {
            events.add("cancelled");
        }
    }

    /** Operation makes it without an enclosing instance. */
    public static class StaticTask extends AsyncTask<Object, Void, Void> {

        /**
         * Static because the class is static; the assertion expects it to hold only the single run
         * made by runsAStaticNestedTask.
         */
        static final List<Object> runs = new ArrayList<>();

        @Override
        protected Void doInBackground(Object... params) {
            // Index 1 is the first caller argument, because index 0 is the Operation itself.
            runs.add(params[1]);
            return null;
        }
    }

    @Test
    public void runsAStaticNestedTask() {
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);

        new Operation(3, this, StaticTask.class, "Let It Be").execute();
        background.runAll();
        assertEquals(Arrays.asList("Let It Be"), StaticTask.runs);
    }

    @Test
    public void runsItsTaskWithItselfFirstAndCancelsIt() {
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);

        Operation operation = new Operation(1, this, RecordingTask.class, "Imagine", 183);
        operation.execute();
        // isExecute stays true from execute until onPostExecute reports back, not just while the
        // background work runs.
        assertTrue(operation.isExecute());
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(Arrays.asList(operation, "Imagine", 183)), events);
        assertFalse(operation.isExecute());

        events.clear();
        Operation cancelled = new Operation(2, this, RecordingTask.class);
        cancelled.execute();
        // The cancel comes before runAll, so the paused executor never starts doInBackground, and
        // "cancelled" is expected in events before the executor or the looper runs.
        cancelled.cancel();
        assertFalse(cancelled.isExecute());
        assertEquals(Arrays.asList("cancelled"), events);
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // Even after both the executor and the main looper are drained, no argument list was
        // recorded.
        assertFalse("the task never ran", events.stream().anyMatch(event -> event instanceof List));
    }
}
