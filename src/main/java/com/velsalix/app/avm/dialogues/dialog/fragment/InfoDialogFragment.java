/*
 * Shows a modal info dialog with an optional title, a scrollable message and either one button or
 * a pair of buttons, and reports the pressed button as a result code. The fragment reads its
 * InfoDialogSettings through getSettings, which casts whatever settings the base class holds, so
 * the settings attached to it must be of this type. The settings decide the layout: the length of
 * the button text array is the button count, and setButtonText keeps that length at one or two.
 * The settings travel as a Parcelable, writing the base fields first and then a length byte
 * followed by the button strings.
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
import com.velsalix.app.avm.core.AVMApplication;
import com.velsalix.app.avm.dialogues.dialog.base.BaseDialogFragment;
import com.velsalix.app.avm.dialogues.dialog.base.BaseDialogSettings;

@SuppressWarnings("unused")
public final class InfoDialogFragment extends BaseDialogFragment implements View.OnClickListener{

    /**
     * Result code passed to setResult when the single button or the first of two buttons is
     * pressed; the second button of a pair sends RESULT_CODE_SECOND_BUTTON.
     */
    public final static byte RESULT_CODE_FIRST_BUTTON = 0;
    public final static byte RESULT_CODE_SECOND_BUTTON = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated without a parent; the code sets the header and button panels
        // VISIBLE only in the branches below.
        View view = inflater.inflate(R.layout.dialog_info, null);
        InfoDialogSettings settings = getSettings();

        if (settings.getTitle() != null) {
            TextView title = (TextView) view.findViewById(R.id.dialog_info_txt_title);
            title.setText(settings.getTitle());
            view.findViewById(R.id.dialog_info_rel_header).setVisibility(View.VISIBLE);
        }
        TextView message = (TextView) view.findViewById(R.id.dialog_info_txt_message);
        // A null message is shown as empty text, and the scrolling movement method lets a long
        // message scroll inside the text view.
        message.setText(settings.getMessage() != null ? settings.getMessage() : "");
        message.setMovementMethod(new ScrollingMovementMethod());

        // The button count is the length of the button text array. With the default settings it is
        // two, so the platform Cancel and OK texts fill the two-button panel; if setButtonText was
        // given null or a length outside one to two, one empty string remains and a single blank
        // button is shown.
        if (settings.getButtonCount() == InfoDialogSettings.BUTTON_SINGLE) {
            Button btnSingle = (Button) view.findViewById(R.id.dialog_info_btn_single);
            btnSingle.setText(settings.getButtonText()[0]);
            btnSingle.setOnClickListener(this);
            btnSingle.setVisibility(View.VISIBLE);
        } else if (settings.getButtonCount() == InfoDialogSettings.BUTTON_DOUBLE) {
            Button btnOne = (Button) view.findViewById(R.id.dialog_info_btn_one);
            btnOne.setText(settings.getButtonText()[0]);
            btnOne.setOnClickListener(this);
            Button btnTwo = (Button) view.findViewById(R.id.dialog_info_btn_two);
            btnTwo.setText(settings.getButtonText().length>1 ? settings.getButtonText()[1] : "");
            btnTwo.setOnClickListener(this);
            view.findViewById(R.id.dialog_info_lin_panel_btn_double).setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        // The single button and the first of the pair map to the same result code, and no data
        // intent is attached to either result.
        if (view.getId() == R.id.dialog_info_btn_single || view.getId() == R.id.dialog_info_btn_one) {
            setResult(RESULT_CODE_FIRST_BUTTON, null);
            dismiss();
        }
        else if (view.getId() == R.id.dialog_info_btn_two) {
            setResult(RESULT_CODE_SECOND_BUTTON, null);
            dismiss();
        }
    }

    @Override
    public InfoDialogSettings getSettings() {
        // Narrows the base settings to this type; a ClassCastException follows if the fragment
        // holds another settings class.
        return (InfoDialogSettings) super.getSettings();
    }

    @Override
    protected int getAnimation() {
        return R.style.animation_dialog_default;
    }

    public static class InfoDialogSettings extends BaseDialogSettings {
        /**
         * Lower and upper bounds for the button count accepted by setButtonText.
         */
        private final static byte BUTTON_SINGLE = 1;
        private final static byte BUTTON_DOUBLE = 2;

        /**
         * Defaults to two buttons labeled with the platform cancel and OK strings, read through
         * the application instance when each settings object is created.
         */
        private String[] buttonText = {
                AVMApplication.getInstance().getString(android.R.string.cancel),
                AVMApplication.getInstance().getString(android.R.string.ok)
        };

        public InfoDialogSettings() {
        }

        protected InfoDialogSettings(Parcel in) {
            super(in);
            // Reads in the order writeToParcel wrote: base fields in the super constructor, then
            // the count byte, which sizes the array that readStringArray fills. The array then
            // passes through setButtonText, so a count outside one to two is replaced by a single
            // empty label.
            String[] buttonText = new String[in.readByte()];
            in.readStringArray(buttonText);
            setButtonText(buttonText);
        }

        @Override
        public InfoDialogSettings reloadText(String title, String message) {
            return (InfoDialogSettings) super.reloadText(title, message);
        }

        @Override
        public InfoDialogSettings reloadMessage(String message) {
            return (InfoDialogSettings) super.reloadMessage(message);
        }

        String[] getButtonText() {
            return buttonText;
        }

        public InfoDialogSettings setButtonText(String[] buttonText) {
            // Keeps only a non-null array of one or two entries, storing the caller's array
            // itself; anything else is logged by isValidButtonCount and replaced by a one-element
            // array holding an empty string. Returns this for chaining.
            if (buttonText != null && isValidButtonCount((byte) buttonText.length))
                this.buttonText = buttonText;
            else
                this.buttonText = new String[]{""};
            return this;
        }

        @Override
        public InfoDialogSettings setMessage(String message) {
            super.setMessage(message);
            return this;
        }

        @Override
        public InfoDialogSettings setTitle(String title) {
            super.setTitle(title);
            return this;
        }

        @Override
        public InfoDialogSettings setKeyboardSaveState(boolean isSaveStateActive) {
            super.setKeyboardSaveState(isSaveStateActive);
            return this;
        }

        @Override
        public InfoDialogSettings setCancelable(boolean cancelable) {
            super.setCancelable(cancelable);
            return this;
        }

        private boolean isValidButtonCount(byte count) {
            // Example: a three-element array gives count 3, above BUTTON_DOUBLE, so a warning is
            // logged and false returned; an empty array gives 0, below BUTTON_SINGLE, and is
            // rejected the same way.
            if (count > BUTTON_DOUBLE) {
                Log.w(getClass().getName(), "The number of buttons can not be more than two.");
                return false;
            } else if (count < BUTTON_SINGLE) {
                Log.w(getClass().getName(), "The number of buttons may not be less than one.");
                return false;
            }
            return true;
        }

        byte getButtonCount(){
            // The array length cast to a byte; setButtonText keeps it at one or two.
            return (byte) (buttonText.length);
        }

        public static final Parcelable.Creator<InfoDialogSettings> CREATOR = new Parcelable.Creator<InfoDialogSettings>() {
            @Override
            public InfoDialogSettings createFromParcel(Parcel in) {
                return new InfoDialogSettings(in);
            }

            @Override
            public InfoDialogSettings[] newArray(int size) {
                return new InfoDialogSettings[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // The length byte must precede the strings because the Parcel constructor uses it to
            // size the array before reading them.
            dest.writeByte((byte) getButtonText().length);
            dest.writeStringArray(buttonText);
        }
    }
}
