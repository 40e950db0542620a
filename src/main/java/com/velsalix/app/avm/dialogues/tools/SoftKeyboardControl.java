package com.velsalix.app.avm.dialogues.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Static helpers only. Each call posts its work through a Handler made on the calling thread, so
 * that thread needs a Looper.
 */
public class SoftKeyboardControl {

	private SoftKeyboardControl() {
	}

	/**
	 * Keyboard state is not tracked; always returns false.
	 * 
	 * @param activity
	 * 
	 * @return boolean
	 */
	public static boolean isActive(Activity activity) {
		return false;
	}

	/**
	 * Shows keyboard in given activity
	 * 
	 * @param activity
	 */
	public static void show(Activity activity) {
		show(activity, 100);
	}

	/**
	 * Shows keyboard in given activity with delayMillis delay
	 * 
	 * @param activity
	 * @param delayMillis
	 */
	public static void show(final Activity activity, int delayMillis) {

		Runnable showRunnable = new Runnable() {
			public void run() {
				// Any exception is swallowed, so a failed show has no visible effect.
				try {
					((InputMethodManager) activity
							.getSystemService(Context.INPUT_METHOD_SERVICE))
							.showSoftInput(activity.getCurrentFocus(), 0);

					// After showing, a focused EditText gets its cursor moved to the end of its
					// text.
					if (activity.getCurrentFocus() instanceof EditText) {
						EditText et = (EditText) activity.getCurrentFocus();
						et.setSelection(et.getText().length());
					}

				} catch (Exception e) {
				}
			}
		};

		Handler handler = new Handler();

		handler.postDelayed(showRunnable, delayMillis);
	}

	/**
	 * Hides keyboard in given activity
	 * 
	 * @param activity
	 */
	public static void hide(Activity activity) {
		hide(activity, 100);
	}

	/**
	 * Hides keyboard in given activity with delayMillis delay
	 * 
	 * @param activity
	 * @param delayMillis
	 */
	public static void hide(final Activity activity, int delayMillis) {

		Runnable hideRunnable = new Runnable() {
			public void run() {
				// With no focused view, getCurrentFocus is null and the call throws; the exception
				// is swallowed, so nothing is hidden.
				try {
					((InputMethodManager) activity
							.getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(activity.getCurrentFocus()
									.getWindowToken(), 0);
				} catch (Exception e) {
				}
			}
		};

		Handler handler = new Handler();
		handler.postDelayed(hideRunnable, delayMillis);
	}

}
