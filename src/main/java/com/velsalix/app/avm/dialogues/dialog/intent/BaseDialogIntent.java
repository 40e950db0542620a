/*
 * Base for launching a dialog-like screen from either an Activity or a support-library Fragment,
 * with a Parcelable settings object held alongside. T is the caller, checked at construction, and
 * S is the settings type that a show implementation reads when it is called with a request code.
 * IntentDialogSettings adds nothing to BaseDialogSettings beyond return types narrowed for
 * chaining and its own Parcelable creator.
 */
package com.velsalix.app.avm.dialogues.dialog.intent;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.velsalix.app.avm.dialogues.dialog.base.BaseDialogSettings;

public abstract class BaseDialogIntent<T, S extends BaseDialogIntent.IntentDialogSettings> {

	protected T context;
	protected S settings;

	/**
	 * @param context  Fragment or Activity that shows the dialog
	 * @param settings instance of the settings class
	 */
	@SuppressWarnings("unchecked")
	public BaseDialogIntent(T context, S settings) {
		// Rejects any other type at construction, null included because instanceof is false for
		// null, so subclasses can cast context to Activity or Fragment.
		if(!(context instanceof Fragment || context instanceof Activity)){
			throw new IllegalArgumentException("Context must be Fragment or Activity");
		}
		this.context = context;
		this.settings = settings;
	}

	public S getSettings() {
		return settings;
	}

	/**
	 * Replaces the settings object; the show method in ShareFragmentDialogIntent reads this field
	 * at call time.
	 */
	public void setSettings(S settings) {
		this.settings = settings;
	}

	/**
	 * Implementations pass requestCode to startActivityForResult, so the result comes back to the
	 * Activity or Fragment held in context.
	 */
	public abstract void show(int requestCode);

	public static class IntentDialogSettings extends BaseDialogSettings {

		public IntentDialogSettings() {
		}

		@Override
		public IntentDialogSettings reloadText(String title, String message) {
			return (IntentDialogSettings) super.reloadText(title, message);
		}

		@Override
		public IntentDialogSettings reloadMessage(String message) {
			return (IntentDialogSettings) super.reloadMessage(message);
		}

		@Override
		public IntentDialogSettings setMessage(String message) {
			super.setMessage(message);
			return this;
		}

		@Override
		public IntentDialogSettings setTitle(String title) {
			super.setTitle(title);
			return this;
		}

		@Override
		public IntentDialogSettings setKeyboardSaveState(boolean isSaveStateActive) {
			super.setKeyboardSaveState(isSaveStateActive);
			return this;
		}

		@Override
		public IntentDialogSettings setCancelable(boolean cancelable) {
			super.setCancelable(cancelable);
			return this;
		}

		/**
		 * Adds no fields of its own, so the parcel layout is exactly that of BaseDialogSettings.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
		}

		protected IntentDialogSettings(Parcel in) {
			super(in);
		}

		public static final Parcelable.Creator<IntentDialogSettings> CREATOR = new Parcelable.Creator<IntentDialogSettings>() {
			@Override
			public IntentDialogSettings createFromParcel(Parcel in) {
				return new IntentDialogSettings(in);
			}

			@Override
			public IntentDialogSettings[] newArray(int size) {
				return new IntentDialogSettings[size];
			}
		};
	}
}
