/*
 * Opens the system share chooser for plain text, filling the subject, text and an optional file
 * attachment from ShareDialogSettings. show builds an ACTION_SEND intent, wraps it in a chooser
 * titled by an app string resource, and starts it for a result with the given request code from
 * whichever Activity or Fragment created this object. ShareDialogSettings adds a file path to the
 * base settings and parcels it after the base fields.
 */
package com.velsalix.app.avm.dialogues.dialog.intent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.velsalix.R;

import java.io.File;

public class ShareFragmentDialogIntent<T> extends BaseDialogIntent<T, ShareFragmentDialogIntent.ShareDialogSettings> {

	public ShareFragmentDialogIntent(T context, ShareDialogSettings settings) {
		super(context, settings);
	}

	@Override
	public void show(int requestCode) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		// Marks the started activity to be cleared from the task when the task is reset, so
		// returning to the app later does not reopen the share screen.
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

		// Each extra is added only when its setting is non-null; with null settings the chooser
		// opens with an empty text/plain intent.
		if (settings != null) {
			if (settings.getTitle() != null) {
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, settings.getTitle());
			}
			if (settings.getFilePath() != null) {
				// The path becomes a file URI through Uri.fromFile, and the MIME type stays
				// text/plain even when a file is attached.
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(settings.getFilePath())));
			}
			if (settings.getMessage() != null) {
				shareIntent.putExtra(Intent.EXTRA_TEXT, settings.getMessage());
			}
		}

		if (context != null) {
			// Anything that is not an Activity is cast to Fragment, which the base constructor's
			// check allows; both branches take the chooser header from the same string resource.
			if (context instanceof Activity) {
				((Activity) context).startActivityForResult(Intent.createChooser(shareIntent, ((Activity) context).getString(R.string.msg_share_header)), requestCode);
			} else {
				((Fragment) context).startActivityForResult(Intent.createChooser(shareIntent, ((Fragment) context).getString(R.string.msg_share_header)), requestCode);
			}
		}
	}


	public static class ShareDialogSettings extends BaseDialogIntent.IntentDialogSettings {
		private String filePath;

		public ShareDialogSettings() {
		}

		@Override
		public ShareDialogSettings reloadText(String title, String message) {
			return (ShareDialogSettings) super.reloadText(title, message);
		}

		@Override
		public ShareDialogSettings reloadMessage(String message) {
			return (ShareDialogSettings) super.reloadMessage(message);
		}

		@Override
		public ShareDialogSettings setMessage(String message) {
			super.setMessage(message);
			return this;
		}

		@Override
		public ShareDialogSettings setTitle(String title) {
			super.setTitle(title);
			return this;
		}

		@Override
		public ShareDialogSettings setKeyboardSaveState(boolean isSaveStateActive) {
			super.setKeyboardSaveState(isSaveStateActive);
			return this;
		}

		@Override
		public ShareDialogSettings setCancelable(boolean cancelable) {
			super.setCancelable(cancelable);
			return this;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			// Written after the base fields and read back in the same position by the Parcel
			// constructor; a null path stays null through writeString and readString.
			dest.writeString(filePath);
		}

		protected ShareDialogSettings(Parcel in) {
			super(in);
			filePath = in.readString();
		}

		public static final Parcelable.Creator<ShareDialogSettings> CREATOR = new Parcelable.Creator<ShareDialogSettings>() {
			@Override
			public ShareDialogSettings createFromParcel(Parcel in) {
				return new ShareDialogSettings(in);
			}

			@Override
			public ShareDialogSettings[] newArray(int size) {
				return new ShareDialogSettings[size];
			}
		};

		public String getFilePath() {
			return filePath;
		}

		/**
		 * Returns this so setters chain; a null path leaves the stream extra out of show.
		 */
		public ShareDialogSettings setFilePath(String filePath) {
			this.filePath = filePath;
			return this;
		}
	}
}
