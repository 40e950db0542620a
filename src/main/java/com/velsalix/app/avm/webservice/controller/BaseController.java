/*
 * Shared controller base that keeps the AsyncTasks it starts so they can be cancelled one at a
 * time or all at once, and builds URLs and strings from application resources.
 */
package com.velsalix.app.avm.webservice.controller;

import android.os.AsyncTask;
import android.util.Log;

import com.google.common.base.Joiner;
import com.velsalix.app.avm.core.AVMApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BaseController {

    protected static final String TAG = BaseController.class.getCanonicalName();

    protected final AVMApplication application;

    protected final List<AsyncTask<?, ?, ?>> taskList;

    public BaseController() {
        super();
        this.application = AVMApplication.getInstance();
        this.taskList = new ArrayList<AsyncTask<?, ?, ?>>();
    }

    /**
     * Returns the position of the first occurrence, so adding the same task twice yields the
     * earlier index.
     */
    protected int addNewTask(AsyncTask<?, ?, ?> task) {
        synchronized (taskList) {
            taskList.add(task);
            return taskList.indexOf(task);
        }
    }

    /**
     * A null or out-of-range index, or a null entry, is ignored; cancel(true) lets the running
     * worker thread be interrupted.
     */
    protected void cancelTask(Integer index) {
        synchronized (taskList) {
            if (index != null && taskList.size() > index && taskList.get(index) != null) {
                taskList.get(index).cancel(true);
                // Integer argument selects remove(Object), so list positions stay unchanged
                taskList.remove(index);
            }
        }
    }

    /**
     * Concatenates the resource strings in argument order with no separator, so strings "ab" and
     * "cd" give "abcd".
     */
    protected String getUrlFromResource(int... resource) {
        final StringBuilder stringBuilder = new StringBuilder();
        for (final int param : resource) {
            stringBuilder.append(application.getString(param));
            Log.d("ClassicHits123", "BaseController getUrlFromResource application_getString: " + application.getString(param));
        }
        Log.d("ClassicHits123", "BaseController getUrlFromResource stringBuilder: " + stringBuilder.toString());
        return stringBuilder.toString();
    }

    protected String getUrlFromString(String... values) {
        return Joiner.on("").join(Arrays.asList(values));
    }

    protected String getString(int resourceId) {
        return application.getString(resourceId);
    }

    /**
     * Cancels every tracked task with interruption allowed, then forgets them, so earlier indexes
     * no longer refer to anything.
     */
    public void cancelAllTask() {
        for (final AsyncTask<?, ?, ?> task : taskList) {
            task.cancel(true);
        }
        taskList.clear();
        Log.d(TAG, getClass().getSimpleName() + "CancelAllTask");
    }

}
