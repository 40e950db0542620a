/*
 * Shows a titled message dialog that closes itself after a set time and reports a single dismiss
 * result code. onCreateView fills the layout and creates the closing Runnable for a main-thread
 * Handler. onStart reposts that Runnable with the full delay and onStop cancels it, so the
 * countdown restarts each time the fragment starts and never fires while it is stopped. The nested
 * settings keep the display time in milliseconds and write it to a Parcel after the base fields.
 */
package com.velsalix.app.avm.dialogues.dialog.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsalix.R;
import com.velsalix.app.avm.dialogues.dialog.base.BaseDialogFragment;
import com.velsalix.app.avm.dialogues.dialog.base.BaseDialogSettings;

public class AutoCloseableDialogFragment extends BaseDialogFragment {
    /**
     * The only result code this dialog produces; it is sent with no data when the timer fires.
     */
    private static final byte RESULT_CODE_DIALOG_DISMISS = 0x00;
    /**
     * Bound to the main looper so that the Runnable, which calls dismiss, runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable runnable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View dialogView = inflater.inflate(R.layout.dialog_autocloseable, null);
        setNeedReShow(true);
        AutoCloseableDialogSettings settings = getSettings();
        if (settings.getTitle() != null) {
            ((TextView) dialogView.findViewById(R.id.dialog_autocloseable_txt_title)).setText(settings.getTitle());
            dialogView.findViewById(R.id.dialog_autocloseable_rel_header).setVisibility(View.VISIBLE);
        }

        TextView text = (TextView) dialogView.findViewById(R.id.dialog_autocloseable_txt_message);
        text.setText(settings.getMessage() != null ? settings.getMessage() : "");
        text.setMovementMethod(new ScrollingMovementMethod());

        // Kept in a field because onStart and onStop remove it by this reference; each new view
        // creation replaces it.
        runnable = new Runnable() {
            @Override
            public void run() {
                setResult(RESULT_CODE_DIALOG_DISMISS, null);
                dismiss();
            }
        };
        // onStart runs after onCreateView and removes this posting before posting again, so at
        // most one close is pending.
        handler.postDelayed(runnable, settings.getTimeShowing());
        return dialogView;
    }

    @Override
    public void onStop() {
        // Cancelling here keeps the Runnable from dismissing a stopped fragment; onStart later
        // posts it with the full time, not the time that was left.
        handler.removeCallbacks(runnable);
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        AutoCloseableDialogSettings settings = getSettings();
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, settings.getTimeShowing());
    }

    @Override
    public AutoCloseableDialogSettings getSettings() {
        return (AutoCloseableDialogSettings) super.getSettings();
    }

    @Override
    protected int getAnimation() {
        return R.style.animation_dialog_default;
    }

    public static class AutoCloseableDialogSettings extends BaseDialogSettings {
        /**
         * Given in seconds; 3 yields a stored timeShowing of 3000 ms.
         */
        public static final int DEFAULT_TIME_SHOWING = 3;
        // Stored in milliseconds; the default is given in seconds
        private int timeShowing = DEFAULT_TIME_SHOWING * 1000;

        @Override
        public AutoCloseableDialogSettings reloadText(String title, String message) {
            return (AutoCloseableDialogSettings) super.reloadText(title, message);
        }

        @Override
        public AutoCloseableDialogSettings reloadMessage(String message) {
            return (AutoCloseableDialogSettings) super.reloadMessage(message);
        }

        /**
         * Returns milliseconds, the unit postDelayed expects.
         */
        public int getTimeShowing() {
            return timeShowing;
        }

        /**
         * Takes seconds and stores milliseconds, so 5 becomes 5000. Zero or a negative value
         * closes the dialog as soon as the main looper reaches the Runnable.
         */
        public AutoCloseableDialogSettings setTimeShowing(int timeShowing) {
            this.timeShowing = timeShowing * 1000;
            return this;
        }

        @Override
        public AutoCloseableDialogSettings setMessage(String message) {
            super.setMessage(message);
            return this;
        }

        @Override
        public AutoCloseableDialogSettings setTitle(String title) {
            super.setTitle(title);
            return this;
        }

        @Override
        public AutoCloseableDialogSettings setKeyboardSaveState(boolean showKeyboardOnInitAndHideOnDismiss) {
            super.setKeyboardSaveState(showKeyboardOnInitAndHideOnDismiss);
            return this;
        }

        @Override
        public AutoCloseableDialogSettings setCancelable(boolean cancelable) {
            super.setCancelable(cancelable);
            return this;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // Writes the millisecond value unchanged; the Parcel constructor reads it back without
            // scaling, so 5000 stays 5000 across a round trip.
            dest.writeInt(this.timeShowing);
        }

        public AutoCloseableDialogSettings() {
        }

        /**
         * Uses the same seconds-to-milliseconds conversion as setTimeShowing.
         */
        public AutoCloseableDialogSettings(int timeShowing) {
            this.timeShowing = timeShowing * 1000;
        }

        protected AutoCloseableDialogSettings(Parcel in) {
            super(in);
            this.timeShowing = in.readInt();
        }

        public static final Parcelable.Creator<AutoCloseableDialogSettings> CREATOR = new Parcelable.Creator<AutoCloseableDialogSettings>() {
            @Override
            public AutoCloseableDialogSettings createFromParcel(Parcel source) {
                return new AutoCloseableDialogSettings(source);
            }

            @Override
            public AutoCloseableDialogSettings[] newArray(int size) {
                return new AutoCloseableDialogSettings[size];
            }
        };
    }
}
