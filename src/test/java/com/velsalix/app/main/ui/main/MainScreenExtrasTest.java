package com.velsalix.app.main.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.velsalix.R;
import com.velsalix.app.AppHost;
import com.velsalix.app.core2.core.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The main screen's cart button (find the song in the store) and the start without a network, on the station,
 * store, player and ads stand-ins. Its static helpers are shared by the tests of the screens the main screen
 * leads to (history, social popup).
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenExtrasTest {

    /** The subscription the store reports as owned in the full version: the test's own call. */
    public static final String OWNED_SUBSCRIPTION = "com.velsalix.onemonth";

    @Test
    public void cartButtonSearchesTheStoreForTheCurrentSong() throws Exception {
        MainActivity main = launchFull(new AppHost());
        String artist = text(main, R.id.act_main_artist_text_view);
        String title = text(main, R.id.act_main_title_text_view);
        ShadowActivity shadow = shadowOf(main);
        while (shadow.getNextStartedActivity() != null) {
            // what the start opened is not this job's
        }

        main.findViewById(R.id.act_main_cart_image_button).performClick();

        Intent search = shadow.getNextStartedActivity();
        assertNotNull("the cart button started nothing", search);
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        // the store's search for "artist title", the title without its bracketed part (a version, an edit)
        String query = artist + " " + title.replaceFirst("\\s*\\(.*$", "").trim();
        assertEquals("https://play.google.com/store/search?q=" + URLEncoder.encode(query, "UTF-8") + "&c=music",
                search.getDataString());
    }

    @Test
    public void noNetworkAtStartShowsTheConnectionErrorAndItsButtonEndsTheApp() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        AppHost.startStation();
        AppHost host = new AppHost();
        host.installStore();
        final MainActivity main = host.launch();
        final String message = main.getString(R.string.msg_error_connection);

        assertTrue("no connection error dialog", waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialogTexts(main).contains(message);
            }
        }, 5000));
        clickDialogButton(main);

        assertTrue("the button did not end the app", main.isFinishing());
    }

    // ---------------------------------------------------------------------------------------------------------
    // Shared with the tests of the screens the main screen leads to

    /**
     * Launches the app with the store reporting an owned subscription, and runs it until it is the full version
     * showing the station's song.
     */
    public static MainActivity launchFull(AppHost host) throws Exception {
        AppHost.startStation();
        host.installStore();
        host.store.addOwnedItem(OWNED_SUBSCRIPTION);
        final MainActivity main = host.launch();
        assertTrue("the app did not open in the full version with the station's song", waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !Application.getInstance().isLight() && text(main, R.id.act_main_artist_text_view).length() > 0;
            }
        }, 10000));
        return main;
    }

    /** Runs the main looper, with app time passing as real time does, until the condition holds. */
    public static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            AppHost.run(100);
            if (condition.call()) {
                return true;
            }
        }
        return false;
    }

    public static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of the dialogs the activity shows now; none before its first fragment. */
    public static List<String> dialogTexts(FragmentActivity activity) {
        return activity.getSupportFragmentManager().getFragments() == null
                ? Collections.<String>emptyList() : AppHost.dialogTexts(activity);
    }

    /** Presses the single button of the info dialog the activity shows. */
    public static void clickDialogButton(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (Fragment f : fragments != null ? fragments : Collections.<Fragment>emptyList()) {
            View button = f instanceof DialogFragment && f.getView() != null
                    ? f.getView().findViewById(R.id.dialog_info_btn_single) : null;
            if (button != null && button.getVisibility() == View.VISIBLE) {
                button.performClick();
                AppHost.run(100);
                return;
            }
        }
        throw new AssertionError("no info dialog with a button: " + dialogTexts(activity));
    }
}
