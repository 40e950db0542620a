package com.velsalix.app.avm.dialogues.dialog.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.velsalix.app.avm.dialogues.tools.SoftKeyboardControl;

/**
 * Base for dialog fragments that carry a request code and a result handler. Subclasses record a
 * result with setResult, and that result goes to the handler once, when the dialog is dismissed.
 * Each show overload runs through one of two paths that mark the dialog shown, pick a tag, store
 * the request code and handler, hide the keyboard and apply cancelability before the fragment
 * show. When state has been saved and re-showing is enabled, the show request is stored for
 * onResume and dismiss is skipped. Settings, request code, keyboard flag and shown flag survive
 * recreation through the saved bundle.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    private static final String TAG = BaseDialogFragment.class.getName();
    private static final String KEY_DIALOG_SETTINGS = TAG + ".key_dialog_settings";
    private static final String KEY_REQUEST_CODE = TAG + ".key_request_code";
    private static final String KEY_SHOW_KEYBOARD = TAG + ".key_show_keyboard";
    private static final String KEY_IS_SHOW = TAG + ".key_is_show";

    /**
     * Result recorded by onCancel; onDismiss delivers it together with the request code.
     */
    private static final byte RESULT_CANCEL = -1;

    private BaseDialogSettings settings;
    private String requestCode;
    private HandlerDialogResult handler;
    private boolean showKeyboard;
    private boolean isSetResult;
    private byte resultCode;
    private Intent data;

    // Set after state is saved: a show request is then deferred until onResume
    private boolean stateSaved;
    /**
     * Set when a show request arrived while state was saved; onResume then uses the stored manager
     * or transaction and tag.
     */
    private boolean neededShow;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private boolean needReShow;
    private boolean isShow;
    private String tag;

    /**
     * Restores settings, request code, keyboard flag and shown flag. The handler and any recorded
     * result are not in the bundle, so after recreation no result is delivered until setHandler is
     * called again.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            settings = savedInstanceState.getParcelable(KEY_DIALOG_SETTINGS);
            requestCode = savedInstanceState.getString(KEY_REQUEST_CODE);
            showKeyboard = savedInstanceState.getBoolean(KEY_SHOW_KEYBOARD);
            isShow = savedInstanceState.getBoolean(KEY_IS_SHOW);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = getAnimation();
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(KEY_DIALOG_SETTINGS, settings);
        outState.putString(KEY_REQUEST_CODE, requestCode);
        outState.putBoolean(KEY_SHOW_KEYBOARD, showKeyboard);
        outState.putBoolean(KEY_IS_SHOW, isShow);

        // stateSaved is raised only when re-showing is enabled; otherwise show and dismiss run as
        // usual after saving.
        if (needReShow) {
            stateSaved = true;
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cleared before the repeated call so that show takes the direct path. The manager is
        // preferred when both a manager and a transaction were stored.
        stateSaved = false;

        if(!neededShow || !needReShow) {
            return;
        }
        neededShow = false;
        if(fragmentManager != null) {
            show(fragmentManager, tag, requestCode, handler);
        } else if (fragmentTransaction != null) {
            show(fragmentTransaction, tag, requestCode, handler);
        }
    }

    public boolean isShow() {
        return isShow;
    }

    /**
     * for example use: ((DialogSettings) getSettings()).reloadMessage("changed ...")
     *
     * @return settings object specified for the dialog window
     */
    protected BaseDialogSettings getSettings() {
        return settings;
    }

    public void setSettings(BaseDialogSettings settings) {
        this.settings = settings;
    }

    protected abstract int getAnimation();

    public String getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(String requestCode) {
        this.requestCode = requestCode;
    }

    public void show(FragmentManager fragmentManager) {
        show(fragmentManager, null, null);
    }

    public void show(FragmentManager fragmentManager, String requestCode, HandlerDialogResult handler) {
        show(fragmentManager, null, requestCode, handler);
    }

    /**
     * Returns at once while already shown. isShow is set even when the request is deferred.
     */
    private void show(FragmentManager fragmentManager, String tag, String requestCode, HandlerDialogResult handler) {
        if(isShow == true) {
            return;
        }
        isShow = true;
        this.tag = tag;
        this.tag = validTag(tag);
        setRequestCode(requestCode);
        setHandler(handler);
        if(stateSaved == false) {
            onBeforeShow();
            super.show(fragmentManager, this.tag);
        } else {
            this.fragmentManager = fragmentManager;
            neededShow = true;
        }
    }

    /**
     * Null or empty tags fall back to the class name, so a subclass com.example.MyDialog gets the
     * tag com.example.MyDialog.
     */
    private String validTag(String tag) {
        return tag == null || tag.equals("") ? getClass().getName() : tag;
    }

    /**
     * Settings must be set before showing, since they are read here. If the keyboard is open it is
     * hidden, and with keyboard save state on, showKeyboard marks it to be reopened by onDismiss.
     */
    private void onBeforeShow() {
        if (SoftKeyboardControl.isActive(getActivity())) {
            if (settings.isKeyboardSaveState()) {
                showKeyboard = true;
            }
            SoftKeyboardControl.hide(getActivity());
        }
        setCancelable(settings.isCancelable());
    }

    public void setHandler(@Nullable HandlerDialogResult handler) {
        this.handler = handler;
    }

    /**
     * Records the cancel result before dismissing so that onDismiss can report it.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        setResult(RESULT_CANCEL, null);
        dismiss();
    }

    /**
     * Skipped when the fragment is not added or while state is saved.
     */
    @Override
    public void dismiss() {
        if(!isAdded() || stateSaved) {
            return;
        }
        super.dismiss();
    }

    /**
     * Only stores the result; nothing is sent until onDismiss.
     */
    protected void setResult(byte resultCode, @Nullable Intent data) {
        this.resultCode = resultCode;
        this.data = data;
        this.isSetResult = true;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        show(manager, tag, null, null);
    }

    public int show(FragmentTransaction transaction) {
        return show(transaction, null, null, null);
    }

    /**
     * Returns -1 when already shown or when deferred, otherwise the value returned by the fragment
     * show with the transaction.
     */
    public int show(final FragmentTransaction transaction, String tag, String requestCode, final HandlerDialogResult handler) {
        if(isShow == true) return -1;
        isShow = true;
        this.tag = validTag(tag);
        setRequestCode(requestCode);
        setHandler(handler);
        if(stateSaved == false) {
            onBeforeShow();
            return super.show(transaction, this.tag);
        } else {
            this.fragmentTransaction = transaction;
            neededShow = true;
            return -1;
        }
    }

    public int show(FragmentTransaction transaction, String requestCode, final HandlerDialogResult handler) {
        return show(transaction, null, requestCode, handler);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        return show(transaction, tag, null, null);
    }

    /**
     * Result fields are copied and cleared before the handler runs, so a handler that shows the
     * dialog again with a new request code keeps it, and each recorded result is sent at most
     * once. Without a handler or request code, the result stays recorded. isShow is reset last.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (showKeyboard) {
            SoftKeyboardControl.show(getActivity());
            showKeyboard = false;
        }
        if(handler != null && requestCode != null && isSetResult) {
            isSetResult = false;
            String requestCode = this.requestCode;
            byte resultCode = this.resultCode;
            Intent data = this.data;
            this.requestCode = null;
            this.resultCode = 0;
            this.data = null;
            handler.onDialogResult(requestCode, resultCode, data);
        }
        isShow = false;
    }

    /**
     * Enables deferring show requests that arrive after state was saved.
     */
    public void setNeedReShow(boolean needReShow) {
        this.needReShow = needReShow;
    }
}
