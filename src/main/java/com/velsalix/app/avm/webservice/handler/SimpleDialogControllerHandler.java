/*
 * Base handler that shows a ProgressDialogFragment while a controller runs, and on error dismisses
 * it and shows a simple alert with the exception's title and user message. The dialog behaviour
 * depends on which constructor ran. Only the constructors given a FragmentManager create the
 * progress fragment, and every later step checks fragmentManager before touching it.
 */
package com.velsalix.app.avm.webservice.handler;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.velsalix.app.avm.core.BaseException;
import com.velsalix.app.avm.dialogues.ProgressDialogFragment;
import com.velsalix.app.avm.dialogues.SimpleDialogManager;
import com.velsalix.app.avm.webservice.ControllerHandler;

/**
 * This is a {@link ControllerHandler} implementation that uses {@link SimpleDialogManager} to dialogues handling.
 */
public abstract class SimpleDialogControllerHandler<Result, Update> extends ControllerHandler<Result, Update> {

    private ProgressDialogFragment progressDialogFragment;
    private FragmentManager fragmentManager;
    private String message;
    private Context context;
    private String title;

    /**
     * Leaves fragmentManager and the progress fragment null, so no progress dialog is shown and
     * onError shows no alert.
     */
    public SimpleDialogControllerHandler(Context ctx) {
        context =ctx;


    }

    public SimpleDialogControllerHandler(FragmentManager fragmentManager,Context ctx) {
        this.context = ctx;
        this.progressDialogFragment = ProgressDialogFragment.createInstance();
        this.fragmentManager = fragmentManager;
    }

    /**
     * Chains through the message constructor to the two-argument one, so the progress fragment is
     * created before title is set.
     */
    public SimpleDialogControllerHandler(FragmentManager fragmentManager, String title, String message,Context ctx) {
        this(fragmentManager, message,ctx);
        this.title=title;
    }

    public SimpleDialogControllerHandler(FragmentManager fragmentManager, String message,Context ctx) {
        this(fragmentManager,ctx);
        this.message = message;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (fragmentManager != null) {

            progressDialogFragment.show(fragmentManager);
        }
    }

    @Override
    public void onError(BaseException exception) {
        super.onError(exception);

        hideProgressBar();
        if(fragmentManager!=null)
        {
            SimpleDialogManager.showAlert(context,exception.getTitle(),exception.getUserMessage());
        }

    }

    public void hideProgressBar(){
        if (fragmentManager != null) {

            progressDialogFragment.dismiss();
        }
    }
}
