/*
 * Covers two paths of the main screen. With a subscription owned, the cart button starts a view
 * intent whose data is the store's search address for the artist and title on screen. With the
 * network reported down before launch, the app shows the connection error dialog, and pressing its
 * button finishes the activity.
 */
package com.velsalix.app.main.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velsalix.R;
import com.velsalix.app.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.URLEncoder;

/**
 * The main screen's cart button (find the song in the store) and the start without a network, on the station,
 * store, player and ads stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenExtrasTest {

    @Test
    public void cartButtonSearchesTheStoreForTheCurrentSong() throws Exception {
        MainActivity main = new AppHost().launchLoaded(AppHost.SUBSCRIPTIONS[0][0]);
        String artist = AppHost.text(main, R.id.act_main_artist_text_view);
        String title = AppHost.text(main, R.id.act_main_title_text_view);

        main.findViewById(R.id.act_main_cart_image_button).performClick();

        Intent search = shadowOf(main).getNextStartedActivity();
        assertNotNull("the cart button started nothing", search);
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        // the store's search for "artist title", the title without its bracketed part (a version, an edit)
        String query = artist + " " + title.replaceFirst("\\s*\\(.*$", "").trim();
        // The query follows whatever song is on screen. For example, artist "A" and title "B
        // (Radio Edit)" give "A B", which URLEncoder turns into "A+B".
        assertEquals("https://play.google.com/store/search?q=" + URLEncoder.encode(query, "UTF-8") + "&c=music",
                search.getDataString());
    }

    @Test
    public void noNetworkAtStartShowsTheConnectionErrorAndItsButtonEndsTheApp() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is set to disconnected Wi-Fi before anything starts, so the app finds
        // no connection at launch.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // The station and store are set up by hand, and launch is used here rather than
        // launchLoaded.
        AppHost.startStation();
        AppHost host = new AppHost();
        host.installStore();
        MainActivity main = host.launch();
        String message = main.getString(R.string.msg_error_connection);

        assertTrue("no connection error dialog", AppHost.runUntil(() -> AppHost.dialogTexts(main).contains(message), 5000));
        AppHost.clickDialogButton(main);

        // isFinishing is true once the activity has been asked to finish.
        assertTrue("the button did not end the app", main.isFinishing());
    }
}
