/*
 * Shows a validation message in a popup window dropped below an anchor view. The popup is built
 * once in the constructor from an inflated layout and reused for each show. show fills the title,
 * message and width from the current ValidationDialogSettings, hides the soft keyboard and opens
 * the popup half a second later on the main thread. dismiss closes it, shows the keyboard again
 * and, when a request code and handler were given, reports RESULT_CODE_DISMISS to the handler. The
 * isShow flag is shared by both paths, so each accepted show pairs with at most one dismiss and
 * one result.
 */
package com.velsalix.app.avm.dialogues.dialog;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsalix.R;
import com.velsalix.app.avm.dialogues.dialog.base.BaseDialogSettings;
import com.velsalix.app.avm.dialogues.dialog.base.HandlerDialogResult;
import com.velsalix.app.avm.dialogues.tools.SoftKeyboardControl;

public class ValidationDialog {

    public static final String TAG = ValidationDialog.class.getSimpleName();
    /**
     * Result code passed to the handler whenever a shown popup is dismissed, whatever caused the
     * dismissal.
     */
    public static final byte RESULT_CODE_DISMISS = 1;

    /**
     * Bound to the main looper so the delayed popup opening runs on the UI thread; dismiss clears
     * all of its pending callbacks.
     */
    private Handler threadHandler = new Handler(Looper.getMainLooper());
    private Activity activity;

    @Nullable
    private ValidationDialogSettings validationDialogSettings = new ValidationDialogSettings();
    private ViewGroup viewRoot;
    private TextView titleTextView;
    private ImageView dialogSizeWidth;
    private TextView messageTextView;
    private PopupWindow popupWindow;
    private RelativeLayout headerWrapperRelativeLayout;

    /**
     * True from the moment show accepts a request, before the popup is actually visible, until
     * dismiss runs.
     */
    private boolean isShow;
    private String requestCode;
    @Nullable
    private HandlerDialogResult handler;

    public ValidationDialog(@NonNull Activity activity) {
        this.activity = activity;
        onCreateView();
    }

    /**
     * Inflates against the activity's root view without attaching, then wraps the view in a
     * wrap-content popup that is focusable and closes on outside touches. The constructor calls
     * this once.
     */
    public void onCreateView() {
        LayoutInflater layoutInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.dialog_validation, getViewRoot(this.activity), false);
        this.headerWrapperRelativeLayout = view.findViewById(R.id.dialog_validation_rel_header);
        this.titleTextView = view.findViewById(R.id.dialog_validation_txt_title);
        this.dialogSizeWidth = view.findViewById(R.id.dialog_size_width);
        this.messageTextView = view.findViewById(R.id.dialog_validation_txt_message);

        this.popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setTouchable(true);
        this.popupWindow.setFocusable(true);
        this.popupWindow.setOutsideTouchable(true);

        // A 1x1 fully transparent bitmap gives the popup a background drawable with no visible
        // fill.
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
        bitmap.eraseColor(Color.TRANSPARENT);
        this.popupWindow.setBackgroundDrawable(new BitmapDrawable(this.activity.getResources(), bitmap));
        setListeners();
    }


    /**
     * Shows without a request code or handler, so dismissing reports no result.
     */
    public int show(final View anchor) {
        return show(anchor, null, null);
    }

    /**
     * Returns -1 and changes nothing while already shown, otherwise returns 1. With field width
     * enabled, the inner width view is sized to the anchor width minus 4, so a 300 px anchor gives
     * 296 px; otherwise it wraps its content.
     */
    public int show(final View anchor, String requestCode, HandlerDialogResult handler) {
        if (isShow()) {
            return -1;
        }
        ValidationDialogSettings settings = getSettings();
        if (settings.isEnableFieldWidth()) {
            ViewGroup.LayoutParams layoutParams = dialogSizeWidth.getLayoutParams();
            layoutParams.width = anchor.getWidth() - 4;
            dialogSizeWidth.setLayoutParams(layoutParams);
        } else {
            ViewGroup.LayoutParams layoutParams = dialogSizeWidth.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialogSizeWidth.setLayoutParams(layoutParams);
        }

        if (settings.getTitle() != null) {
            titleTextView.setText(settings.getTitle());
            headerWrapperRelativeLayout.setVisibility(View.VISIBLE);
        } else {
            titleTextView.setText("");
            headerWrapperRelativeLayout.setVisibility(View.GONE);
        }
        // A null title hides the header, and a null message shows empty text. The scrolling
        // movement method lets long messages scroll inside the popup.
        messageTextView.setText((settings.getMessage() != null) ? settings.getMessage() : "");
        messageTextView.setMovementMethod(new ScrollingMovementMethod());

        setRequestCode(requestCode);
        setHandler(handler);

        // The keyboard is hidden first and the popup is opened 500 ms later. If the activity is
        // finishing by then, nothing is shown, and a dismiss before then removes the pending open.
        SoftKeyboardControl.hide(this.activity);
        threadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                anchor.requestFocus();
                popupWindow.showAsDropDown(anchor);
            }
        }, 500);

        isShow = true;
        return 1;
    }

    /**
     * Any touch on the popup dismisses it and is consumed. The dismiss listener routes system
     * dismissals through dismiss too; because dismiss clears isShow before closing the window, the
     * listener's nested call returns at once.
     */
    private void setListeners() {
        this.popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent mEvent) {
                dismiss();
                return true;
            }
        });
        this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismiss();
            }
        });
    }

    public boolean isShow() {
        return isShow;
    }

    public String getRequestCode() {
        return requestCode;
    }

    private void setRequestCode(String requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * Throws a RuntimeException for a non-null handler that is not an Application, Activity or
     * support Fragment. Null is accepted and disables result delivery.
     */
    private void setHandler(@Nullable HandlerDialogResult handler) {
        if(handler != null && !(handler instanceof Application) && !(handler instanceof Activity) && !(handler instanceof Fragment)) {
            throw new RuntimeException(String.format("%s: installed handler is not an activity or fragment.", TAG));
        }
        this.handler = handler;
    }

    /**
     * Does nothing when not shown. Order matters here: isShow is cleared first so the popup's own
     * dismiss callback exits early, and pending opens are removed before the window is closed.
     */
    public void dismiss() {
        if(isShow == false) {
            return;
        }
        isShow = false;
        threadHandler.removeCallbacksAndMessages(null);
        this.popupWindow.dismiss();
        SoftKeyboardControl.show(this.activity);
        if (this.handler != null && this.requestCode != null) {
            this.handler.onDialogResult(this.requestCode, RESULT_CODE_DISMISS, null);
        }
    }

    /**
     * Cached after the first call. Uses the first child of the content view as the inflate parent,
     * and throws an Error when the content view is empty or that child is not a ViewGroup.
     */
    protected ViewGroup getViewRoot(Activity activity) {
        if (this.viewRoot == null) {
            ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
            if (viewGroup.getChildCount() == 0) {
                throw new Error(getClass().getName() + ": Root view no contains child views");
            }
            View rootChild = viewGroup.getChildAt(0);
            if (!(rootChild instanceof ViewGroup)) {
                throw new Error(getClass().getName() + ": Root view is not ViewGroup. Is type: " + rootChild.getClass().getName());
            }
            this.viewRoot = (ViewGroup) rootChild;
        }
        return this.viewRoot;
    }

    /**
     * show reads the settings held here at call time, so changes made after show appear only on
     * the next show.
     */
    public void setSettings(@Nullable ValidationDialogSettings validationDialogSettings) {
        this.validationDialogSettings = validationDialogSettings;
    }

    @Nullable
    public ValidationDialogSettings getSettings() {
        return validationDialogSettings;
    }

    /**
     * Adds a flag for matching the popup width to the anchor. The overrides only narrow return
     * types, so setter chains keep this subclass type.
     */
    public static class ValidationDialogSettings extends BaseDialogSettings {

        private boolean isEnableFieldWidth;

        public ValidationDialogSettings() {
        }

        public ValidationDialogSettings(boolean isEnableFieldWidth) {
            this.isEnableFieldWidth = isEnableFieldWidth;
        }

        /**
         * The cast holds because the base method returns the same instance.
         */
        @Override
        public ValidationDialogSettings reloadText(String title, String message) {
            return (ValidationDialogSettings) super.reloadText(title, message);
        }

        @Override
        public ValidationDialogSettings reloadMessage(String message) {
            return (ValidationDialogSettings) super.reloadMessage(message);
        }

        @Override
        public ValidationDialogSettings setTitle(String title) {
            super.setTitle(title);
            return this;
        }

        @Override
        public ValidationDialogSettings setMessage(String message) {
            super.setMessage(message);
            return this;
        }

        @Override
        public ValidationDialogSettings setCancelable(boolean isCancelable) {
            super.setCancelable(isCancelable);
            return this;
        }

        @Override
        public ValidationDialogSettings setKeyboardSaveState(boolean isKeyboardSaveState) {
            super.setKeyboardSaveState(isKeyboardSaveState);
            return this;
        }

        public boolean isEnableFieldWidth() {
            return isEnableFieldWidth;
        }

        public ValidationDialogSettings setEnableFieldWidth(boolean isEnableFieldWidth) {
            this.isEnableFieldWidth = isEnableFieldWidth;
            return this;
        }
    }
}
