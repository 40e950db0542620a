package com.velsalix.app.avm.utils;

import android.view.View;

/**
 * Class containing some static utility methods.
 * The progress bar helpers follow the rules of
 * {@link com.velsalix.app.avm.imageloader.cache.Utils}, for any number of content views.
 */
public final class Utils {

    private Utils() {

    }

    /**
     * Hides a visible progress bar and shows the content views.
     *
     * @return true if the progress bar was visible and has been hidden.
     */
    public static boolean hideProgressBar(View progressBar, View... views) {
        // Nothing changes when the bar is null or already hidden, so a repeated call returns false
        // and leaves the views alone.
        if (progressBar == null || !isVisible(progressBar)) {
            return false;
        }
        progressBar.setVisibility(View.GONE);
        // A null array and null entries are skipped.
        if (views != null) {
            for (View view : views) {
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
        return true;
    }

    /**
     * Shows a hidden progress bar in place of the content views.
     *
     * @return true if the progress bar was hidden and has been shown.
     */
    public static boolean showProgressBar(View progressBar, View... views) {
        if (progressBar == null || isVisible(progressBar)) {
            return false;
        }
        // Content views go INVISIBLE rather than GONE, so they keep their space and the layout
        // does not shift under the bar.
        if (views != null) {
            for (View view : views) {
                if (view != null) {
                    view.setVisibility(View.INVISIBLE);
                }
            }
        }
        progressBar.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Uses the image loader's rule, so both Utils classes judge visibility the same way.
     */
    public static boolean isVisible(View view) {
        return com.velsalix.app.avm.imageloader.cache.Utils.isVisible(view);
    }

    /**
     * @return the given string, or an empty string instead of null.
     */
    public static String validString(String string) {
        return string == null ? "" : string;
    }
}
