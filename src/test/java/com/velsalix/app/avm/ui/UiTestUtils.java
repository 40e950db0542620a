package com.velsalix.app.avm.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.List;

/**
 * Plays the renderer's part (Robolectric never draws a frame by itself) and the user's with dialogs; holds the
 * blank fragments the test activities show as content.
 */
public final class UiTestUtils {

    /**
     * Static helpers only.
     */
    private UiTestUtils() {
    }

    /**
     * Robolectric draws nothing itself, so this draws the decor into a bitmap, then idles the
     * looper so work posted during drawing runs. Each size is at least 1 because createBitmap
     * rejects 0, as for a decor not yet laid out.
     */
    static void drawFrame(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass frame by frame, so that animations (the drawer's slide) settle. */
    static void runFrames(Activity activity, long millis) {
        // Steps of 16 ms, about one 60 Hz frame; the last step may overrun, so 50 ms runs 4
        // frames, 64 ms in all.
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawFrame(activity);
        }
    }

    /** The fragment of the given type the activity holds once the main looper has run, or null. */
    public static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        // Idle first so pending fragment transactions have been committed.
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // getFragments can give null when no fragment was ever added.
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                // Removed fragments can still be listed, so only added ones count.
                if (type.isInstance(fragment) && fragment.isAdded()) {
                    return type.cast(fragment);
                }
            }
        }
        return null;
    }

    /** The dialog of the given type the activity shows on screen now. */
    public static <T extends DialogFragment> T assertShown(FragmentActivity activity, Class<T> type) {
        T dialog = shown(activity, type);
        assertNotNull("no " + type.getSimpleName() + " shown", dialog);
        // Added alone is not enough; the dialog window must be up.
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }

    /** Clicks a view of the dialog, as the user does, and lets the main looper run. */
    public static void click(DialogFragment dialog, int viewId) {
        // performClick runs the click listener directly; the idle then runs whatever it posted,
        // such as the dismissal.
        dialog.getDialog().findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Content with nothing in it. */
    public static class BlankFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }
    }

    /** Other content with nothing in it, told apart from {@link BlankFragment} by its class. */
    public static class OtherBlankFragment extends BlankFragment {
    }
}
