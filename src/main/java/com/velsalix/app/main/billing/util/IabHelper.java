/*
 * Drives the store's in-app billing service, API version 3, for subscriptions only. startSetup
 * binds the service, and once it connects, checks subscription support and sets ready.
 * queryInventoryAsync and launchPurchaseFlow both depend on ready and the bound service. Inventory
 * reads run on a new thread and post back through mainThread. A purchase stores its request code
 * and listener until handleActivityResult matches the code and checks the returned signature.
 * dispose unbinds and clears all state, so startSetup must run again before further use.
 */
package com.velsalix.app.main.billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * What Billing drives to sell the app's subscriptions through the store's billing service: it binds the
 * service, reads the subscriptions' details and the ones the user owns, opens the store's purchase screen
 * and reads what it gives back. Every answer reaches its listener on the main thread, and setup always
 * answers, with a failure when there is no store. A purchase counts only when the store's signature of it
 * verifies against the app's key.
 */
public class IabHelper {

    private static final String TAG = IabHelper.class.getName();

    // the store's codes this helper looks at
    static final int OK = 0;
    /**
     * Also used here when no store service exists or the bind fails, not only when the store
     * reports it.
     */
    static final int BILLING_UNAVAILABLE = 3;

    // this helper's own codes
    static final int BAD_RESPONSE = -1;
    /**
     * Comes only from handleActivityResult. Owned subscriptions that fail the check are just
     * logged and left out of the inventory.
     */
    static final int NOT_VERIFIED = -2;
    /**
     * Given when the purchase screen returns RESULT_CANCELED.
     */
    static final int CANCELLED = -3;

    private static final int API_VERSION = 3;

    // the app sells only subscriptions (BillingSubscription)
    private static final String SUBSCRIPTION = "subs";

    /**
     * Pinning the intent to this package means both the service query and the bind in startSetup
     * look only at the store's own service.
     */
    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String STORE_PACKAGE = "com.android.vending";

    private final Context context;

    private final String publicKey;

    /**
     * Inventory results computed on the worker thread are posted through this handler to the main
     * thread.
     */
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    private boolean debug;

    /**
     * Set by the connection callback and cleared on disconnect or dispose.
     */
    private volatile IInAppBillingService service;

    /**
     * Kept for dispose to unbind. It is set even when bindService then returns false.
     */
    private ServiceConnection connection;

    private OnIabSetupFinishedListener setupListener;

    /**
     * True only after the store answered OK for subscriptions. A disconnect or dispose clears it.
     */
    private boolean ready;

    /**
     * purchasing, purchaseRequestCode and purchaseListener describe the one purchase on screen.
     * They are set together when the screen opens and cleared together when its result is handled
     * or on dispose.
     */
    private boolean purchasing;

    private int purchaseRequestCode;

    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        // The application context is kept when there is one, so the helper does not hold on to an
        // Activity passed in.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.publicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean debug) {
        this.debug = debug;
    }

    /** Binds the store's billing service; the listener hears whether subscriptions can be sold. */
    public void startSetup(OnIabSetupFinishedListener listener) {
        // Kept for the asynchronous connection callback. setupFinished clears it after the first
        // answer.
        setupListener = listener;
        Intent bind = new Intent(BIND_ACTION);
        bind.setPackage(STORE_PACKAGE);
        boolean bound = false;
        // Binding is tried only if some service answers the intent. With no store, bound stays
        // false and the failure reaches the listener synchronously, before startSetup returns.
        if (!context.getPackageManager().queryIntentServices(bind, 0).isEmpty()) {
            connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    service = IInAppBillingService.Stub.asInterface(binder);
                    // Runs again on each reconnect: the check restores ready, but the listener is
                    // already cleared.
                    setupFinished(checkSubscriptions());
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // Until the service reconnects, queries report BILLING_UNAVAILABLE and
                    // launchPurchaseFlow throws.
                    service = null;
                    ready = false;
                }
            };
            try {
                // A false return and a SecurityException both leave bound false and lead to
                // BILLING_UNAVAILABLE below.
                bound = context.bindService(bind, connection, Context.BIND_AUTO_CREATE);
            } catch (SecurityException e) {
                Log.w(TAG, "the store refused the bind", e);
            }
        }
        if (!bound) {
            setupFinished(new IabResult(BILLING_UNAVAILABLE, "The store's billing service is not available."));
        }
    }

    private IabResult checkSubscriptions() {
        if (service == null) {
            return new IabResult(BILLING_UNAVAILABLE, "The store gave no billing service.");
        }
        try {
            int response = service.isBillingSupported(API_VERSION, context.getPackageName(), SUBSCRIPTION);
            // Any code other than OK is passed through unchanged as the result's response, and
            // ready stays false.
            if (response != OK) {
                return new IabResult(response, "The store sells no subscriptions here.");
            }
            ready = true;
            return new IabResult(OK, "Billing is ready.");
        } catch (RemoteException e) {
            Log.w(TAG, "isBillingSupported failed", e);
            return new IabResult(BAD_RESPONSE, "The store's billing service failed.");
        }
    }

    /** Tells the setup listener, once: a reconnect of the service only brings the service back. */
    private void setupFinished(IabResult result) {
        debugLog("setup: " + result);
        OnIabSetupFinishedListener listener = setupListener;
        // Cleared before the call, so a later connection cannot answer the same listener again.
        setupListener = null;
        if (listener != null) {
            listener.onIabSetupFinished(result);
        }
    }

    /**
     * Reads, on a worker thread, the subscriptions the user owns and (if querySkuDetails) the details of
     * skus; the listener gets them on the main thread.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> skus,
                                    final QueryInventoryFinishedListener listener) {
        // The service is captured on the calling thread. When setup has not succeeded, the worker
        // still runs and reports BILLING_UNAVAILABLE through the listener.
        final IInAppBillingService store = ready ? service : null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                IabResult result;
                try {
                    if (store == null) {
                        throw new IabException(BILLING_UNAVAILABLE, "Billing is not set up.");
                    }
                    readOwned(store, inventory);
                    // Owned subscriptions are always read first, and details only when wanted and
                    // there are skus. A failure in either step discards the whole inventory.
                    if (querySkuDetails && skus != null && !skus.isEmpty()) {
                        readDetails(store, skus, inventory);
                    }
                    result = new IabResult(OK, "Subscriptions read.");
                } catch (IabException e) {
                    result = e.getResult();
                    inventory = null;
                } catch (RemoteException e) {
                    Log.w(TAG, "reading the subscriptions failed", e);
                    result = new IabResult(BAD_RESPONSE, "The store's billing service failed.");
                    inventory = null;
                }
                debugLog("inventory: " + result + "; " + inventory);
                final IabResult answer = result;
                final Inventory read = inventory;
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        // listener is called without a null check, so it must be non-null.
                        listener.onQueryInventoryFinished(answer, read);
                    }
                });
            }
        }, "IabHelper inventory").start();
    }

    /** Adds the owned subscriptions whose signature verifies; leaves the others out. */
    private void readOwned(IInAppBillingService store, Inventory inventory) throws IabException, RemoteException {
        // One call with a null continuation token; no further pages are asked for.
        Bundle owned = store.getPurchases(API_VERSION, context.getPackageName(), SUBSCRIPTION, null);
        int response = responseOf(owned);
        if (response != OK) {
            throw new IabException(response, "The store could not list your subscriptions.");
        }
        List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        // The two lists pair up by index, so both must exist and have the same length; otherwise
        // nothing is kept.
        if (data == null || signatures == null || data.size() != signatures.size()) {
            throw new IabException(BAD_RESPONSE, "The store listed your subscriptions without their signatures.");
        }
        // An entry is added only when its signature verifies and its JSON parses. Others are
        // logged and skipped without failing the query.
        for (int i = 0; i < data.size(); i++) {
            if (!verifies(data.get(i), signatures.get(i))) {
                Log.w(TAG, "left out, its signature does not verify: " + data.get(i));
                continue;
            }
            try {
                inventory.add(new Purchase(data.get(i)));
            } catch (JSONException e) {
                Log.w(TAG, "left out, not readable: " + data.get(i));
            }
        }
    }

    private void readDetails(IInAppBillingService store, List<String> skus, Inventory inventory)
            throws IabException, RemoteException {
        Bundle asked = new Bundle();
        // Copied because putStringArrayList takes an ArrayList, whatever List the caller passed.
        asked.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
        Bundle details = store.getSkuDetails(API_VERSION, context.getPackageName(), SUBSCRIPTION, asked);
        int response = responseOf(details);
        if (response != OK) {
            throw new IabException(response, "The store could not list the subscriptions.");
        }
        List<String> products = details.getStringArrayList("DETAILS_LIST");
        if (products == null) {
            throw new IabException(BAD_RESPONSE, "The store listed no subscriptions.");
        }
        // Unreadable entries are skipped. Skus the store does not return get no details.
        for (String product : products) {
            try {
                inventory.add(new SkuDetails(product));
            } catch (JSONException e) {
                Log.w(TAG, "left out, not readable: " + product);
            }
        }
    }

    /**
     * Opens the store's purchase screen for the subscription sku; handleActivityResult gets what it gives
     * back. When the store can't sell it, the listener hears so at once.
     *
     * @throws IllegalStateException when setup has not succeeded or a purchase is still on screen
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        // Both checks throw rather than answer the listener, unlike the store failures further
        // down.
        if (!ready || service == null) {
            throw new IllegalStateException("Billing is not set up, can't buy " + sku);
        }
        // A single request code and listener are stored, so only one purchase can be on screen.
        if (purchasing) {
            throw new IllegalStateException("A purchase is still on screen, can't buy " + sku);
        }
        IabResult failure;
        try {
            Bundle answer = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, SUBSCRIPTION, extraData);
            int response = responseOf(answer);
            // The PendingIntent is read only with an OK code. An OK answer without BUY_INTENT
            // gives BAD_RESPONSE below.
            PendingIntent screen = response == OK ? (PendingIntent) answer.getParcelable("BUY_INTENT") : null;
            if (screen != null) {
                // State is stored before the screen starts, so handleActivityResult can match the
                // result.
                purchasing = true;
                purchaseRequestCode = requestCode;
                purchaseListener = listener;
                // The empty fill-in intent and zero flags start the store's intent as is. Its
                // result comes back to the activity under requestCode.
                activity.startIntentSenderForResult(screen.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            failure = new IabResult(response != OK ? response : BAD_RESPONSE, "The store can't sell " + sku + ".");
        } catch (RemoteException | IntentSender.SendIntentException e) {
            Log.w(TAG, "the purchase screen did not open", e);
            // Clears state that was already set if startIntentSenderForResult threw.
            purchasing = false;
            purchaseListener = null;
            failure = new IabResult(BAD_RESPONSE, "The store's purchase screen did not open.");
        }
        debugLog("purchase of " + sku + ": " + failure);
        // These failures are delivered synchronously, before launchPurchaseFlow returns, and never
        // through handleActivityResult.
        if (listener != null) {
            listener.onIabPurchaseFinished(failure, null);
        }
    }

    /**
     * Reads what the purchase screen gave back and tells the purchase's listener.
     *
     * @return false when requestCode is not the purchase's
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or with no purchase on screen, are left to the caller.
        if (!purchasing || requestCode != purchaseRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Cleared before the listener runs, so the listener can start another purchase.
        purchasing = false;
        purchaseListener = null;

        IabResult result;
        Purchase purchase = null;
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(CANCELLED, "The purchase was cancelled.");
        } else if (resultCode != Activity.RESULT_OK || data == null) {
            result = new IabResult(BAD_RESPONSE, "The store's purchase screen gave no answer.");
        } else {
            // A null extras Bundle counts as BAD_RESPONSE, and a missing RESPONSE_CODE counts as
            // OK.
            int response = responseOf(data.getExtras());
            String bought = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            // The store's code is checked first, then the signature, then the JSON. A Purchase
            // comes back only when all three pass.
            if (response != OK) {
                result = new IabResult(response, "The store did not sell the subscription.");
            } else if (!verifies(bought, signature)) {
                result = new IabResult(NOT_VERIFIED, "The store's signature of the purchase does not verify.");
            } else {
                try {
                    purchase = new Purchase(bought);
                    result = new IabResult(OK, "Subscribed.");
                } catch (JSONException e) {
                    result = new IabResult(BAD_RESPONSE, "The purchase is not readable.");
                }
            }
        }
        debugLog("purchase: " + result + "; " + purchase);
        if (listener != null) {
            listener.onIabPurchaseFinished(result, purchase);
        }
        return true;
    }

    /** Lets the store's billing service go. */
    public void dispose() {
        if (connection != null) {
            try {
                // Throws IllegalArgumentException when the connection is not bound, for example
                // after bindService returned false; that is only logged.
                context.unbindService(connection);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "the billing service was not bound", e);
            }
            connection = null;
        }
        // Resets every flag and listener; a pending purchase's result is then ignored by
        // handleActivityResult.
        service = null;
        ready = false;
        setupListener = null;
        purchasing = false;
        purchaseListener = null;
    }

    /** Whether signature is the store's SHA1withRSA signature of data for the app's key (X.509, base64). */
    private boolean verifies(String data, String signature) {
        // Any missing part counts as unverified, not as an error.
        if (data == null || signature == null || publicKey == null) {
            return false;
        }
        try {
            // The key is decoded and rebuilt on each call.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature check = Signature.getInstance("SHA1withRSA");
            check.initVerify(key);
            // The data is checked as UTF-8 bytes. Bad base64 in the key or the signature throws
            // IllegalArgumentException, which is caught below as unverified.
            check.update(data.getBytes(StandardCharsets.UTF_8));
            return check.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.w(TAG, "signature not verified: " + e);
            return false;
        }
    }

    /** The store's RESPONSE_CODE in an answer (0 when it leaves it out), BAD_RESPONSE for no answer. */
    private static int responseOf(Bundle answer) {
        return answer == null ? BAD_RESPONSE : answer.getInt("RESPONSE_CODE", OK);
    }

    private void debugLog(String message) {
        // Only these debug messages depend on enableDebugLogging; warnings are always logged.
        if (debug) {
            Log.d(TAG, message);
        }
    }

    public interface OnIabSetupFinishedListener {
        /**
         * Called on the main thread from the connection callback, or synchronously from startSetup
         * when binding fails.
         */
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        /**
         * inventory is null whenever result is not OK.
         */
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        /**
         * purchase is non-null only with an OK result.
         */
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }
}
