/*
 * Launches the loaded main screen either with nothing owned (null) or with the six-month
 * subscription, then checks what a subscription unlocks. The header's subscribe list offers four
 * subscriptions, and picking one opens the store's purchase screen; the completed purchase comes
 * back through the activity's result, but the app stays light. Owning SIX_MONTHS hides the ads,
 * timer and status, and like and dislike reach the station and show its answer. In the light
 * version the history, cart, vote and request buttons show the subscribers-only dialog instead.
 */
package com.velsalix.app.main.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.app.AlertDialog;
import android.widget.Adapter;
import android.widget.PopupWindow;

import com.android.vending.InAppBillingService;
import com.velsalix.R;
import com.velsalix.app.AppHost;
import com.velsalix.app.core2.core.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.velsalix.app.AppHost.SUBSCRIBERS_ONLY;
import static com.velsalix.app.AppHost.closeDialogs;
import static com.velsalix.app.AppHost.dialogShows;
import static com.velsalix.app.AppHost.runUntil;
import static com.velsalix.app.AppHost.shown;
import static com.velsalix.app.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The store's subscriptions on the main screen, and what they open: the list, the purchase flow, the full
 * version, and the votes (like and dislike) that only subscribers send.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    /**
     * Third row of AppHost.SUBSCRIPTIONS; the dialog selects it at position 3 because item 0 is
     * not a subscription.
     */
    private static final String SIX_MONTHS = AppHost.SUBSCRIPTIONS[2][0];

    private final AppHost host = new AppHost();

    @Test
    public void headerButtonListsTheSubscriptionsAndAnUnverifiedPurchaseLeavesTheAppLight() throws Exception {
        MainActivity activity = host.launchLoaded(null);

        activity.findViewById(R.id.include_header_subscribe_image_button).performClick();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(list.isShowing());
        List<String> titles = new ArrayList<>();
        Adapter items = shadowOf(list).getAdapter();
        // Starts at 1 because item 0 of the list is not a subscription title, so only items 1 to 4
        // are compared.
        for (int i = 1; i < items.getCount(); i++) {
            titles.add(String.valueOf(items.getItem(i)));
        }
        assertEquals(List.of("One month", "Three months", "Six months", "One year"), titles);

        // Item 3 is "Six months", because item 0 comes before "One month".
        shadowOf(list).clickOnItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentSenderRequest purchase = shadowOf(activity).getLastIntentSenderRequest();
        assertNotNull("the store's purchase screen", purchase);
        Intent screen = shadowOf(((RoboIntentSender) purchase.intentSender).getPendingIntent()).getSavedIntent();
        assertEquals(SIX_MONTHS, screen.getStringExtra(InAppBillingService.EXTRA_SKU));

        // The result goes through the activity's own onActivityResult, using the request code the
        // purchase screen was opened with. The purchase does not verify, so the app keeps its ads
        // and status.
        shadowOf(activity).callOnActivityResult(purchase.requestCode, Activity.RESULT_OK, host.store.completePurchase(SIX_MONTHS));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Application.getInstance().isLight());
        assertTrue(shown(activity, R.id.act_main_adview) && shown(activity, R.id.act_main_status_text_view));
    }

    @Test
    public void ownedSubscriptionMakesTheAppFull() throws Exception {
        MainActivity activity = host.launchLoaded(SIX_MONTHS);

        assertFalse(Application.getInstance().isLight());
        assertFalse(shown(activity, R.id.act_main_adview));
        assertFalse(shown(activity, R.id.act_main_time_text_view));
        assertFalse(shown(activity, R.id.act_main_status_text_view));
    }

    @Test
    public void likeAndDislikeReachTheStationForTheCurrentSong() throws Exception {
        MainActivity activity = host.launchLoaded(SIX_MONTHS);
        // The station's answer names the song as "Title" by Artist, built here from the texts on
        // screen.
        String song = "\"" + text(activity, R.id.act_main_title_text_view).trim() + "\" by "
                + text(activity, R.id.act_main_artist_text_view);

        activity.findViewById(R.id.act_main_like_image_button).performClick();
        assertTrue("the station's answer", runUntil(() -> dialogShows(activity, song), 5000));
        // The like answer is closed first so that the dislike check finds only the new dialog.
        closeDialogs(activity);
        activity.findViewById(R.id.act_main_dislike_image_button).performClick();
        assertTrue("the station's answer", runUntil(() -> dialogShows(activity, "dislike"), 5000));
        assertTrue(dialogShows(activity, song));

        // Four seconds later the answer has closed by itself, with no input.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue("closes by itself", AppHost.dialogTexts(activity).isEmpty());
    }

    @Test
    public void lightVersionShowsSubscribersOnlyInsteadOfTheirFeatures() throws Exception {
        MainActivity activity = host.launchLoaded(null);

        // Each button must show the subscribers-only dialog, and closing it after each click keeps
        // the next check from seeing an old dialog.
        for (int id : new int[]{R.id.act_main_list_image_button, R.id.act_main_cart_image_button,
                R.id.act_main_like_image_button, R.id.act_main_dislike_image_button}) {
            activity.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.getResources().getResourceEntryName(id), dialogShows(activity, SUBSCRIBERS_ONLY));
            closeDialogs(activity);
        }
        activity.findViewById(R.id.include_header_social_image_button).performClick();
        PopupWindow social = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        social.getContentView().findViewById(R.id.dialog_social_info_music_image_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("request", dialogShows(activity, SUBSCRIBERS_ONLY));
        // For a light user the request form is never started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
