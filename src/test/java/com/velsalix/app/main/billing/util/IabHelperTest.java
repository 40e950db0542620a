package com.velsalix.app.main.billing.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.android.vending.InAppBillingService;
import com.velsalix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

/**
 * IabHelper against the store's stand-in, with the app's placeholder key (R.string.app_key_billing):
 * the store lists the app's subscriptions and owns nothing the test does not add.
 */
@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {

    private static final String ONE_MONTH = "com.velsalix.onemonth";
    private static final String ONE_YEAR = "com.velsalix.oneyear";
    private static final List<String> SKUS = Arrays.asList(ONE_MONTH, ONE_YEAR, "com.velsalix.unlisted");

    private Activity activity;
    private InAppBillingService store;
    private IabHelper helper;

    private IabResult setupResult;
    private IabResult inventoryResult;
    private Inventory inventory;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        store = Robolectric.setupService(InAppBillingService.class);
        store.addProduct(ONE_MONTH, "subs", "One month", "$1.99");
        store.addProduct(ONE_YEAR, "subs", "One year", "$14.99");
        helper = new IabHelper(activity, activity.getString(R.string.app_key_billing));
    }

    @Test
    public void setupAndSubscriptionDetails() {
        installStore();
        startSetup();
        assertTrue(setupResult.toString(), setupResult.isSuccess());

        queryInventory();
        assertTrue(inventoryResult.toString(), inventoryResult.isSuccess());
        assertEquals("One month", inventory.getSkuDetails(ONE_MONTH).getTitle());
        assertEquals(ONE_YEAR, inventory.getSkuDetails(ONE_YEAR).getSku());
        assertNull(inventory.getSkuDetails("com.velsalix.unlisted"));
        assertFalse(inventory.hasPurchase(ONE_MONTH));
    }

    @Test
    public void ownedItemWhoseSignatureDoesNotVerifyIsLeftOut() {
        store.addOwnedItem(ONE_MONTH);
        installStore();
        startSetup();

        queryInventory();
        assertTrue(inventoryResult.toString(), inventoryResult.isSuccess());
        assertFalse(inventory.hasPurchase(ONE_MONTH));
        assertNotNull(inventory.getSkuDetails(ONE_MONTH));
    }

    @Test
    public void purchaseEndsInAFailedSignatureCheck() {
        installStore();
        startSetup();
        queryInventory();
        final IabResult[] purchaseResult = new IabResult[1];
        final Purchase[] purchase = new Purchase[1];

        helper.launchPurchaseFlow(activity, ONE_MONTH, 7, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                purchaseResult[0] = result;
                purchase[0] = info;
            }
        }, "");
        ShadowActivity.IntentSenderRequest screen = shadowOf(activity).getLastIntentSenderRequest();
        assertNull("no answer before the purchase screen's", purchaseResult[0]);
        assertNotNull("the store's purchase screen opened", screen);
        assertEquals(7, screen.requestCode);

        assertFalse(helper.handleActivityResult(8, Activity.RESULT_OK, new Intent()));
        assertTrue(helper.handleActivityResult(7, Activity.RESULT_OK, store.completePurchase(ONE_MONTH)));
        assertEquals(IabHelper.IABHELPER_VERIFICATION_FAILED, purchaseResult[0].getResponse());
        assertNull(purchase[0]);
    }

    @Test
    public void setupFailsWhenNoStoreIsBound() {
        startSetup();

        assertEquals(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, setupResult.getResponse());
        assertThrows(IllegalStateException.class, new ThrowingRunnable() {
            @Override
            public void run() {
                helper.launchPurchaseFlow(activity, ONE_MONTH, 7, null, "");
            }
        });
    }

    /** Lets the store's service answer the bind intent, as Play's would on a device. */
    private void installStore() {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = InAppBillingService.class.getName();
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), store.onBind(bind));
    }

    private void startSetup() {
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                setupResult = result;
            }
        });
        waitFor(new Done() {
            @Override
            public boolean done() {
                return setupResult != null;
            }
        });
    }

    private void queryInventory() {
        helper.queryInventoryAsync(true, SKUS, new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                assertTrue("told on the main thread", Looper.myLooper() == Looper.getMainLooper());
                inventoryResult = result;
                inventory = inv;
            }
        });
        waitFor(new Done() {
            @Override
            public boolean done() {
                return inventoryResult != null;
            }
        });
    }

    private interface Done {
        boolean done();
    }

    /** Runs the main looper until done (the inventory is read on a worker thread). */
    private static void waitFor(Done condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.done()) {
            if (System.currentTimeMillis() > end) {
                fail("no answer in 10 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
