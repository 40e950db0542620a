/*
 * Shows a dialog with an optional title, a scrollable message and two or three buttons. The button
 * labels come from the nested ActionDialogSettings. onCreateView reads those settings from the
 * base fragment, fills the inflated layout and registers the fragment itself as the click listener
 * of each button. A click maps the button to a result code, passes it to setResult and dismisses
 * the dialog. The settings travel through a Parcel: base fields first, then the button count and
 * labels, and the reading constructor consumes them in that same order.
 */
package com.velsalix.app.avm.dialogues.dialog.fragment;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velsalix.R;
import com.velsalix.app.avm.dialogues.dialog.base.BaseDialogFragment;
import com.velsalix.app.avm.dialogues.dialog.base.BaseDialogSettings;

public class ActionDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    /**
     * One result code per button in layout order; onClick sends them with no data Intent.
     */
    public static final byte RESULT_CODE_FIRST_BUTTON = 0x00;
    public static final byte RESULT_CODE_SECOND_BUTTON = 0x01;
    public static final byte RESULT_CODE_THIRD_BUTTON = 0x02;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View dialogView = inflater.inflate(R.layout.dialog_action, null);

        ActionDialogSettings settings = getSettings();
        // The header is made visible only when a title is set; with a null title it keeps whatever
        // visibility the layout gives it.
        if (settings.getTitle() != null) {
            ((TextView) dialogView.findViewById(R.id.dialog_action_txt_title)).setText(settings.getTitle());
            dialogView.findViewById(R.id.dialog_action_rel_header).setVisibility(View.VISIBLE);
        }
        TextView text = (TextView) dialogView.findViewById(R.id.dialog_action_txt_message);
        // A null message becomes an empty string, and the scrolling movement method lets long text
        // scroll inside the message view.
        text.setText(settings.getMessage() != null ? settings.getMessage() : "");
        text.setMovementMethod(new ScrollingMovementMethod());

        Button btnAction = (Button) dialogView.findViewById(R.id.dialog_action_btn_one);
        // Indexes 0 and 1 always exist because setButtonText keeps only arrays of length 2 or 3
        // and otherwise falls back to two empty labels.
        btnAction.setText(settings.getButtonText()[0]);
        btnAction.setOnClickListener(this);

        Button btnCancel = (Button) dialogView.findViewById(R.id.dialog_action_btn_two);
        btnCancel.setText(settings.getButtonText()[1]);
        btnCancel.setOnClickListener(this);

        // The third button is wired and shown only when exactly three labels are stored, so index
        // 2 is never read for a two-label array.
        if (settings.getButtonCount() == ActionDialogSettings.BUTTON_THREE) {
            Button btnClose = (Button) dialogView.findViewById(R.id.dialog_action_btn_three);
            btnClose.setText(settings.getButtonText()[2]);
            btnClose.setOnClickListener(this);
            dialogView.findViewById(R.id.dialog_action_btn_three).setVisibility(View.VISIBLE);
        }
        return dialogView;
    }

    @Override
    public void onClick(View v) {
        // Clicks from views with any other id fall through every branch and leave the dialog open.
        if (v.getId() == R.id.dialog_action_btn_one) {
            setResult(RESULT_CODE_FIRST_BUTTON, null);
            dismiss();
        } else if (v.getId() == R.id.dialog_action_btn_two) {
            setResult(RESULT_CODE_SECOND_BUTTON, null);
            dismiss();
        } else if (v.getId() == R.id.dialog_action_btn_three) {
            setResult(RESULT_CODE_THIRD_BUTTON, null);
            dismiss();
        }
    }

    @Override
    public ActionDialogSettings getSettings() {
        // Casts the base settings, so the fragment must hold an ActionDialogSettings or this
        // throws ClassCastException.
        return (ActionDialogSettings) super.getSettings();
    }

    @Override
    protected int getAnimation() {
        return R.style.animation_dialog_default;
    }

    public static class ActionDialogSettings extends BaseDialogSettings {
        /**
         * Valid label counts are the closed range from BUTTON_DOUBLE to BUTTON_THREE.
         */
        private static final byte BUTTON_DOUBLE = 2;
        private static final byte BUTTON_THREE = 3;

        /**
         * Two empty labels by default, so a fresh settings object renders two blank buttons
         * without a setButtonText call.
         */
        private String[] buttonText = {"", ""};

        @Override
        public ActionDialogSettings reloadText(String title, String message) {
            return (ActionDialogSettings) super.reloadText(title, message);
        }

        @Override
        public ActionDialogSettings reloadMessage(String message) {
            return (ActionDialogSettings) super.reloadMessage(message);
        }

        /**
         * Like the other setter overrides, this only narrows the return type so that chained calls
         * stay on ActionDialogSettings.
         */
        @Override
        public ActionDialogSettings setMessage(String message) {
            super.setMessage(message);
            return this;
        }

        @Override
        public ActionDialogSettings setTitle(String title) {
            super.setTitle(title);
            return this;
        }

        @Override
        public ActionDialogSettings setKeyboardSaveState(boolean showKeyboardOnInitAndHideOnDismiss) {
            super.setKeyboardSaveState(showKeyboardOnInitAndHideOnDismiss);
            return this;
        }

        @Override
        public ActionDialogSettings setCancelable(boolean cancelable) {
            super.setCancelable(cancelable);
            return this;
        }

        /**
         * Returns the stored array itself, so a caller that changes it changes these settings.
         */
        String[] getButtonText() {
            return buttonText;
        }

        public ActionDialogSettings setButtonText(String[] buttonText) {
            // Null, or a length outside 2..3, resets the labels to two empty strings. For example,
            // a four-label array logs a warning and the dialog shows two blank buttons. A valid
            // array is kept by reference.
            if (buttonText == null || !isValidButtonCount((byte) buttonText.length)) {
                this.buttonText = new String[]{"", ""};
            } else {
                this.buttonText = buttonText;
            }
            return this;
        }

        private boolean isValidButtonCount(byte buttonCount) {
            // Counts above three or below two log a warning and fail; only two and three pass.
            if (buttonCount > BUTTON_THREE) {
                Log.w(getClass().getName(), "The number of buttons can not be more than three.");
                return false;
            } else if (buttonCount < BUTTON_DOUBLE) {
                Log.w(getClass().getName(), "The number of buttons may not be less than three.");
                return false;
            } else {
                return true;
            }
        }

        byte getButtonCount() {
            return (byte) buttonText.length;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // The count byte comes before the array so that the Parcel constructor can size its
            // buffer before readStringArray fills it.
            dest.writeByte((byte) getButtonText().length);
            dest.writeStringArray(buttonText);
        }

        public ActionDialogSettings() {

        }

        protected ActionDialogSettings(Parcel in) {
            super(in);
            // Reads in the order writeToParcel wrote: base fields through super, then the count
            // byte, then the labels, which setButtonText validates again.
            byte buttonCount = in.readByte();
            String[] buttonText = new String[buttonCount];
            in.readStringArray(buttonText);
            setButtonText(buttonText);
        }

        /**
         * Required by Parcelable; createFromParcel delegates to the Parcel constructor.
         */
        public static final Parcelable.Creator<ActionDialogSettings> CREATOR = new Parcelable.Creator<ActionDialogSettings>() {
            @Override
            public ActionDialogSettings createFromParcel(Parcel in) {
                return new ActionDialogSettings(in);
            }

            @Override
            public ActionDialogSettings[] newArray(int size) {
                return new ActionDialogSettings[size];
            }
        };
    }
}
