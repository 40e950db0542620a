/*
 * Base handler that ties a controller run to an on-screen progress bar and an error dialog. Before
 * execution it shows the progress bar through Utils with the given views. On error it hides the
 * bar again and opens an ErrorConstructor dialog through DialogManager on the stored activity.
 */
package com.velsalix.app.avm.webservice.handler;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.velsalix.app.avm.core.BaseException;
import com.velsalix.app.avm.dialogues.constructor.ErrorConstructor;
import com.velsalix.app.avm.dialogues.director.DialogManager;
import com.velsalix.app.avm.utils.Utils;
import com.velsalix.app.avm.webservice.ControllerHandler;

/**
 * This is a {@link ControllerHandler} implementation that uses {@link DialogManager} to dialogues handling.
 */
public abstract class SimpleControllerHandler<Result, Update> extends ControllerHandler<Result, Update> {

    private View progressBar;
    private View[] views;
    private FragmentActivity activity;

     protected SimpleControllerHandler(FragmentActivity activity, View progressBar, View... views) {
        this.progressBar = progressBar;
        this.activity = activity;
        this.views = views;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Utils.showProgressBar(progressBar, views);
    }

    @Override
    public void onError(BaseException exception) {
        super.onError(exception);
        Utils.hideProgressBar(progressBar, views);
        new DialogManager(activity).showDialog(new ErrorConstructor(exception, activity));
    }

    public void hideProgressBar() {
        Utils.hideProgressBar(progressBar, views);
        // Drops the activity reference; any onError after this builds its dialog with a null
        // activity.
        activity = null;
    }
}
