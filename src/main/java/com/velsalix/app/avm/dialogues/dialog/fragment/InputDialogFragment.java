/*
 * Shows a modal dialog with an optional title, a scrollable message, a text field and two buttons,
 * and returns the entered text when the second button is pressed. Button labels come from
 * InputDialogSettings, whose setButtonText holds the array at exactly two entries so the indexes 0
 * and 1 read in onCreateView exist. The soft keyboard is requested when the view is built and
 * hidden again on either button before the dialog dismisses. The settings are parceled as base
 * fields, a length byte and the label strings, and read back in that order.
 */
package com.velsalix.app.avm.dialogues.dialog.fragment;

import android.content.Intent;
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
import com.velsalix.app.avm.dialogues.tools.SoftKeyboardControl;
import com.velsalix.app.avm.views.EditText;

@SuppressWarnings("unused")
public class InputDialogFragment extends BaseDialogFragment implements View.OnClickListener {
	public final static byte RESULT_CODE_FIRST_BUTTON = 0;
	public final static byte RESULT_CODE_SECOND_BUTTON = 1;
	public final static String TAG = "InputDialogFragment";

	/**
	 * Extra key under which the typed text is placed in the result intent of the second button.
	 */
	public final static String KEY_BUNDLE_INPUT_TEXT = TAG + ".key_bundle_input_text";

	/**
	 * Kept in fields so onClick can read the text field after onCreateView has built the view.
	 */
	protected View view;
	protected EditText editText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.dialog_input, null);
		InputDialogSettings settings = getSettings();

		if (settings.getTitle() != null) {
			((TextView) view.findViewById(R.id.dialog_input_txt_title)).setText(settings.getTitle());
			view.findViewById(R.id.dialog_input_rel_header).setVisibility(View.VISIBLE);
		}
		TextView message = (TextView) view.findViewById(R.id.dialog_input_txt_message);
		message.setText(settings.getMessage() != null ? settings.getMessage() : "");
		message.setMovementMethod(new ScrollingMovementMethod());

		// Cast to the app's own EditText view class, so the layout must use that class for this
		// id.
		editText = (EditText) view.findViewById(R.id.dialog_input_edt_message);

		Button btnOne = (Button) view.findViewById(R.id.dialog_input_btn_one);
		btnOne.setText(settings.getButtonText()[0]);
		btnOne.setOnClickListener(this);
		Button btnTwo = (Button) view.findViewById(R.id.dialog_input_btn_two);
		btnTwo.setText(settings.getButtonText()[1]);
		btnTwo.setOnClickListener(this);

		// Asks SoftKeyboardControl to show the keyboard for the activity, passing 300 as its
		// second argument; onClick hides it again for both buttons.
		SoftKeyboardControl.show(getActivity(), 300);

		return view;
	}

	@Override
	public InputDialogSettings getSettings() {
		return (InputDialogSettings) super.getSettings();
	}

	@Override
	public void onClick(View view) {
		// The first button sets its result with no data; the second copies the field's current
		// text, which may be empty, into a new intent under KEY_BUNDLE_INPUT_TEXT.
		if (view.getId() == R.id.dialog_input_btn_one) {
			setResult(RESULT_CODE_FIRST_BUTTON, null);
		} else if (view.getId() == R.id.dialog_input_btn_two) {
			Intent data = new Intent();
			data.putExtra(KEY_BUNDLE_INPUT_TEXT, editText.getText().toString());
			setResult(RESULT_CODE_SECOND_BUTTON, data);
		}
		// Runs for both buttons, before dismiss.
		SoftKeyboardControl.hide(getActivity());
		dismiss();
	}

	@Override
	protected int getAnimation() {
		return R.style.animation_dialog_default;
	}

	public static class InputDialogSettings extends BaseDialogSettings {
		private final static byte BUTTON_DOUBLE = 2;
		/**
		 * Defaults to two empty labels, the same array setButtonText falls back to.
		 */
		private String[] buttonText = {"", ""};

		public InputDialogSettings() {
		}

		protected InputDialogSettings(Parcel in) {
			super(in);
			// Mirrors writeToParcel: base fields, then a count byte that sizes the array for
			// readStringArray; setButtonText then replaces any count other than two with two empty
			// labels.
			String[] buttonText = new String[in.readByte()];
			in.readStringArray(buttonText);
			setButtonText(buttonText);
		}

		@Override
		public InputDialogSettings reloadText(String title, String message) {
			return (InputDialogSettings) super.reloadText(title, message);
		}

		@Override
		public InputDialogSettings reloadMessage(String message) {
			return (InputDialogSettings) super.reloadMessage(message);
		}

		@Override
		public InputDialogSettings setMessage(String message) {
			super.setMessage(message);
			return this;
		}

		@Override
		public InputDialogSettings setTitle(String title) {
			super.setTitle(title);
			return this;
		}

		@Override
		public InputDialogSettings setKeyboardSaveState(boolean isSaveStateActive) {
			super.setKeyboardSaveState(isSaveStateActive);
			return this;
		}

		@Override
		public InputDialogSettings setCancelable(boolean cancelable) {
			super.setCancelable(cancelable);
			return this;
		}

		byte getButtonCount() {
			return (byte) (buttonText.length);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			// Length byte first, then the strings, matching the read order of the Parcel
			// constructor.
			dest.writeByte((byte) getButtonText().length);
			dest.writeStringArray(buttonText);
		}

		public String[] getButtonText() {
			return buttonText;
		}

		public InputDialogSettings setButtonText(String[] buttonText) {
			// Keeps only a non-null array of exactly two entries, storing the caller's array
			// itself; otherwise a warning is logged and two empty labels are used.
			if (buttonText != null && isValidButtonCount((byte) buttonText.length))
				this.buttonText = buttonText;
			else
				this.buttonText = new String[]{"", ""};
			return this;
		}

		private boolean isValidButtonCount(byte count) {
			// Example: a one-element array gives count 1, which is not two, so the warning is
			// logged and false returned.
			if (count != BUTTON_DOUBLE) {
				Log.w(TAG, "Number of keys shall be two.");
				return false;
			}
			return true;
		}

		public static final Parcelable.Creator<InputDialogSettings> CREATOR = new Parcelable.Creator<InputDialogSettings>() {
			@Override
			public InputDialogSettings createFromParcel(Parcel in) {
				return new InputDialogSettings(in);
			}

			@Override
			public InputDialogSettings[] newArray(int size) {
				return new InputDialogSettings[size];
			}
		};
	}
}
