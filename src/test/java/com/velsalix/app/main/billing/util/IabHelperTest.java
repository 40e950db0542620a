/*
 * Exercises IabHelper's setup, inventory query and purchase flow against the store that AppHost
 * installs, using the key read from R.string.app_key_billing. setUp builds a fresh activity and
 * helper for each test. startSetup must answer before queryInventory or launchPurchaseFlow is
 * called, and the callbacks pass their answers back through the fields below, which the helpers
 * poll with AppHost.runUntil. A purchase ends in handleActivityResult with the store's
 * completed-purchase intent, and the tests expect its signature to fail, so owned lists stay empty
 * and purchases fail.
 */
package com.velsalix.app.main.billing.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.InAppBillingService;
import com.velsalix.R;
import com.velsalix.app.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * IabHelper against the store's stand-in (registered by AppHost with the app's four subscriptions, owning
 * nothing the test does not add), with the app's placeholder key (R.string.app_key_billing).
 */
@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {

    /**
     * Each row of AppHost.SUBSCRIPTIONS holds the SKU at index 0 and its title at index 1, as
     * setupAndSubscriptionDetails compares them.
     */
    private static final String ONE_MONTH = AppHost.SUBSCRIPTIONS[0][0];
    /**
     * Queried alongside the real SKUs but not listed by the store, so its details must come back
     * null.
     */
    private static final String UNLISTED = "com.velsalix.unlisted";

    private final AppHost host = new AppHost();
    private Activity activity;
    private IabHelper helper;

    /**
     * Set only by the async callbacks and null until they answer, which is what startSetup and
     * queryInventory wait on.
     */
    private IabResult setupResult;
    private IabResult inventoryResult;
    private Inventory inventory;
    /**
     * Recorded inside the inventory callback so the test can check which looper delivered the
     * answer.
     */
    private boolean inventoryOnMainThread;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper = new IabHelper(activity, activity.getString(R.string.app_key_billing));
    }

    @Test
    public void setupAndSubscriptionDetails() throws Exception {
        host.installStore();
        startSetup();
        assertTrue(setupResult.toString(), setupResult.isSuccess());

        queryInventory();
        assertTrue(inventoryResult.toString(), inventoryResult.isSuccess());
        assertTrue("told on the main thread", inventoryOnMainThread);
        // Every listed subscription must come back with its own SKU and title, since
        // queryInventory passes true as its first argument and names each SKU.
        for (String[] subscription : AppHost.SUBSCRIPTIONS) {
            assertEquals(subscription[0], inventory.getSkuDetails(subscription[0]).getSku());
            assertEquals(subscription[1], inventory.getSkuDetails(subscription[0]).getTitle());
        }
        assertNull(inventory.getSkuDetails(UNLISTED));
    }

    @Test
    public void ownedItemWhoseSignatureDoesNotVerifyIsLeftOut() throws Exception {
        // installStore returns the store, so the owned item is added to the same store the helper
        // binds to. Its details still load, but the owned list stays empty.
        host.installStore().addOwnedItem(ONE_MONTH);
        startSetup();

        queryInventory();
        assertTrue(inventoryResult.toString(), inventoryResult.isSuccess());
        assertNotNull(inventory.getSkuDetails(ONE_MONTH));
        // The inventory's string form ends with its owned list, which must be empty here.
        assertTrue(inventory.toString(), inventory.toString().endsWith("owned []"));
    }

    @Test
    public void purchaseEndsInAFailedSignatureCheck() throws Exception {
        InAppBillingService store = host.installStore();
        startSetup();
        final List<IabResult> results = new ArrayList<>();
        final List<Purchase> purchases = new ArrayList<>();

        // Request code 7 must reach the purchase screen's request and is the code
        // handleActivityResult answers to below; the listener records each call.
        helper.launchPurchaseFlow(activity, ONE_MONTH, 7, (result, purchase) -> {
            results.add(result);
            purchases.add(purchase);
        }, "");
        ShadowActivity.IntentSenderRequest screen = shadowOf(activity).getLastIntentSenderRequest();
        assertTrue("no answer before the purchase screen's", results.isEmpty());
        assertEquals(7, screen.requestCode);
        Intent opened = shadowOf(((RoboIntentSender) screen.intentSender).getPendingIntent()).getSavedIntent();
        assertEquals(ONE_MONTH, opened.getStringExtra(InAppBillingService.EXTRA_SKU));
        // A second launch while the first is still pending throws, even with a null listener.
        assertThrows("one purchase at a time", IllegalStateException.class,
                () -> helper.launchPurchaseFlow(activity, ONE_MONTH, 7, null, ""));

        // A result for another request code (8) is not consumed and does not call the listener;
        // only code 7 ends the flow, with exactly one call.
        assertFalse(helper.handleActivityResult(8, Activity.RESULT_OK, new Intent()));
        assertTrue(helper.handleActivityResult(7, Activity.RESULT_OK, store.completePurchase(ONE_MONTH)));
        assertEquals(1, results.size());
        assertTrue(results.get(0).isFailure());
        assertEquals("The store's signature of the purchase does not verify.", results.get(0).getMessage());
        // A failed signature check hands the listener a null purchase alongside the failure.
        assertNull(purchases.get(0));
    }

    @Test
    public void setupFailsWhenNoStoreIsBound() throws Exception {
        // Without installStore nothing is bound, yet setup still answers, with a failure rather
        // than silence.
        startSetup();

        assertTrue(setupResult.isFailure());
        assertEquals("The store's billing service is not available.", setupResult.getMessage());
        // After a failed setup the helper refuses to start a purchase.
        assertThrows(IllegalStateException.class, () -> helper.launchPurchaseFlow(activity, ONE_MONTH, 7, null, ""));
    }

    /**
     * Waits up to 10000 for the setup listener so later calls run on a helper whose setup has
     * finished.
     */
    private void startSetup() throws Exception {
        helper.startSetup(result -> setupResult = result);
        assertTrue("setup answers", AppHost.runUntil(() -> setupResult != null, 10000));
    }

    /**
     * Asks for every subscription SKU plus UNLISTED, so one call checks both listed and unlisted
     * lookups.
     */
    private void queryInventory() throws Exception {
        List<String> skus = new ArrayList<>();
        for (String[] subscription : AppHost.SUBSCRIPTIONS) {
            skus.add(subscription[0]);
        }
        skus.add(UNLISTED);
        helper.queryInventoryAsync(true, skus, (result, read) -> {
            inventoryOnMainThread = Looper.myLooper() == Looper.getMainLooper();
            inventoryResult = result;
            inventory = read;
        });
        assertTrue("the inventory answers", AppHost.runUntil(() -> inventoryResult != null, 10000));
    }
}
