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
import com.velsalix.app.main.ui.history.SongHistoryActivity;

import org.junit.Before;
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

import static com.velsalix.app.main.ui.main.MainScreenTest.await;
import static com.velsalix.app.main.ui.main.MainScreenTest.closeDialogs;
import static com.velsalix.app.main.ui.main.MainScreenTest.contains;
import static com.velsalix.app.main.ui.main.MainScreenTest.isLoaded;
import static com.velsalix.app.main.ui.main.MainScreenTest.shown;
import static com.velsalix.app.main.ui.main.MainScreenTest.text;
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

    static final String SUBSCRIBERS_ONLY = "This function only available to subscribers.";
    private static final String SIX_MONTHS = AppHost.SUBSCRIPTIONS[2][0];

    private final AppHost host = new AppHost();
    private InAppBillingService store;

    @Before
    public void setUp() throws Exception {
        MainScreenTest.freshProcess();
        AppHost.startStation();
        store = host.installStore();
    }

    @Test
    public void headerButtonListsTheSubscriptionsAndAnUnverifiedPurchaseLeavesTheAppLight() throws Exception {
        MainActivity activity = launchLoaded();

        activity.findViewById(R.id.include_header_subscribe_image_button).performClick();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(list.isShowing());
        List<String> titles = new ArrayList<>();
        Adapter items = shadowOf(list).getAdapter();
        for (int i = 1; i < items.getCount(); i++) {
            titles.add(String.valueOf(items.getItem(i)));
        }
        assertEquals(List.of("One month", "Three months", "Six months", "One year"), titles);

        shadowOf(list).clickOnItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentSenderRequest purchase = shadowOf(activity).getLastIntentSenderRequest();
        assertNotNull("the store's purchase screen", purchase);
        Intent screen = shadowOf(((RoboIntentSender) purchase.intentSender).getPendingIntent()).getSavedIntent();
        assertEquals(SIX_MONTHS, screen.getStringExtra(InAppBillingService.EXTRA_SKU));

        shadowOf(activity).callOnActivityResult(purchase.requestCode, Activity.RESULT_OK, store.completePurchase(SIX_MONTHS));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Application.getInstance().isLight());
        assertTrue(shown(activity, R.id.act_main_adview) && shown(activity, R.id.act_main_status_text_view));
        activity.findViewById(R.id.act_main_list_image_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(contains(AppHost.dialogTexts(activity), SUBSCRIBERS_ONLY));
    }

    @Test
    public void ownedSubscriptionMakesTheAppFull() throws Exception {
        store.addOwnedItem(SIX_MONTHS);
        MainActivity activity = launchLoaded();

        assertFalse(Application.getInstance().isLight());
        assertFalse(shown(activity, R.id.act_main_adview));
        assertFalse(shown(activity, R.id.act_main_time_text_view));
        assertFalse(shown(activity, R.id.act_main_status_text_view));
        activity.findViewById(R.id.act_main_list_image_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SongHistoryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(contains(AppHost.dialogTexts(activity), SUBSCRIBERS_ONLY));
    }

    @Test
    public void likeAndDislikeReachTheStationForTheCurrentSong() throws Exception {
        store.addOwnedItem(SIX_MONTHS);
        MainActivity activity = launchLoaded();
        String song = "\"" + text(activity, R.id.act_main_title_text_view).trim() + "\" by "
                + text(activity, R.id.act_main_artist_text_view);

        activity.findViewById(R.id.act_main_like_image_button).performClick();
        assertTrue("the station's answer", await(() -> contains(AppHost.dialogTexts(activity), song), 5000));
        closeDialogs(activity);
        activity.findViewById(R.id.act_main_dislike_image_button).performClick();
        assertTrue("the station's answer", await(() -> contains(AppHost.dialogTexts(activity), "dislike"), 5000));
        assertTrue(contains(AppHost.dialogTexts(activity), song));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue("closes by itself", AppHost.dialogTexts(activity).isEmpty());
    }

    @Test
    public void lightVersionShowsSubscribersOnlyInsteadOfTheirFeatures() throws Exception {
        MainActivity activity = launchLoaded();

        for (int id : new int[]{R.id.act_main_list_image_button, R.id.act_main_cart_image_button,
                R.id.act_main_like_image_button, R.id.act_main_dislike_image_button}) {
            activity.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.getResources().getResourceEntryName(id), contains(AppHost.dialogTexts(activity), SUBSCRIBERS_ONLY));
            closeDialogs(activity);
        }
        activity.findViewById(R.id.include_header_social_image_button).performClick();
        PopupWindow social = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        social.getContentView().findViewById(R.id.dialog_social_info_music_image_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("request", contains(AppHost.dialogTexts(activity), SUBSCRIBERS_ONLY));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private MainActivity launchLoaded() throws Exception {
        MainActivity activity = host.launch();
        assertTrue("loaded", await(() -> isLoaded(activity), 10000));
        return activity;
    }
}
