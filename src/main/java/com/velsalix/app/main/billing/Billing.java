/*
 * Wraps the Play Store in-app billing service for one item type chosen by the subclass. onCreate
 * binds the billing service and starts IabHelper setup. On success it queries inventory for
 * listOfId and fills skuDetailsList, which startPurchase indexes by position. Purchase results
 * come back through onActivityResult into the helper, and checkSubscribe asks the bound service
 * for owned items on a background thread. Outcomes are reported to the single OnBillingListener,
 * if one is set.
 */
package com.velsalix.app.main.billing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.velsalix.app.main.billing.util.IabHelper;
import com.velsalix.app.main.billing.util.IabResult;
import com.velsalix.app.main.billing.util.Inventory;
import com.velsalix.app.main.billing.util.Purchase;
import com.velsalix.app.main.billing.util.SkuDetails;

import java.util.ArrayList;
import java.util.List;

abstract class Billing {

    private static final String TAG =
            "com.velsalix.app.main.billing.Billing";

    /**
     * The request code is derived from the tag string. Masking the sign bit keeps the hash
     * non-negative, so the remainder falls between 0 and 22; onActivityResult compares against the
     * same value.
     */
    private static final int KEY_INTENT_PURCHASE = (TAG.hashCode() & 0x7fffffff) % 23;


    /**
     * Bundle key under which the billing service lists owned item ids.
     */
    public static final String ACTIVE_LIST_SKU_ID = "INAPP_PURCHASE_ITEM_LIST";

    private Activity activity;

    private String base64EncodedPublicKey;

    private List<String> listOfId;

    /**
     * Filled in listOfId order by the inventory query, so a position here lines up with a position
     * in listOfId.
     */
    private List<SkuDetails> skuDetailsList = new ArrayList<>();

    private IInAppBillingService mService;

    private IabHelper mHelper;

    private OnBillingListener onBillingListener;

    private boolean isBound;

    private String purchaseData;

    private String dataSignature;

    /**
     * mService can be used only between onServiceConnected and onServiceDisconnected; isBinding
     * tells the listener the service is ready for checkSubscribe.
     */
    private ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
            isBound = true;
            if (onBillingListener != null) onBillingListener.isBinding();
        }
    };

    private IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isFailure()) {
                if (onBillingListener != null) onBillingListener.onBillingError(result);
                return;
            }
            // Entries are appended, not replaced, each time an inventory query succeeds.
            for (String skuId : listOfId) {
                skuDetailsList.add(inventory.getSkuDetails(skuId));
                Log.d("ClassicHits123","billing_activity subscribtion_fn sku_detail skuDetailsList_01: " + skuDetailsList);

            }
            if (onBillingListener != null) onBillingListener.onQueryInventoryFinished(inventory);
        }
    };


    public Billing(Activity activity, String base64EncodedPublicKey, List<String> listOfId) {
        this.activity = activity;
        this.base64EncodedPublicKey = base64EncodedPublicKey;
        this.listOfId = listOfId;
        Log.d("ClassicHits123","billing_activity subscribtion_fn sku_detail base64EncodedPublicKey_01: " + base64EncodedPublicKey + " listOfId_01: " + listOfId);
    }

    /**
     * Must run before startPurchase or checkSubscribe, because it creates mHelper and starts the
     * bind that sets mService. Both steps finish asynchronously, through mServiceConn and the
     * setup callback.
     */
    public void onCreate() {
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        activity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        mHelper = new IabHelper(activity, base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    if (onBillingListener != null) onBillingListener.onBillingError(result);
                    Log.d("ClassicHits123 ", "billing_activity subscribtion_fn " + "In-app Billing setup failed: " +
                            result);
                } else {
                    Log.d("ClassicHits123 ", "billing_activity subscribtion_fn " + "In-app Billing setup success: " + result);
                    // The true flag asks for item details as well, which the SKU lookups in
                    // mQueryFinishedListener read.
                    mHelper.queryInventoryAsync(true, listOfId, mQueryFinishedListener);
                }
            }
        });
    }

    /**
     * Unbinds the service and clears isBound; mHelper is not touched.
     */
    public void onDestroy() {
        if (mServiceConn != null) {
            isBound = false;
            activity.unbindService(mServiceConn);
        }
    }

    public boolean isBound() {
        return isBound;
    }

    /**
     * Item type passed to getPurchases, such as "inapp" or "subs" in the subclasses.
     */
    public abstract String getType();

    public List<SkuDetails> getSkuDetailsList() {
        return skuDetailsList;
    }

    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // Failed purchases are dropped without notifying the listener; only successes reach
            // onPurchaseFinished.
            if (result.isFailure()) {
                return;
            } else {
                if (onBillingListener != null) onBillingListener.onPurchaseFinished(result, purchase);
            }
        }
    };

    /**
     * Returns false when onCreate has not run. Otherwise it returns true only if the helper
     * reports that it did not handle the result.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mHelper == null) {
            Log.d("ClassicHits123","billing_activity subscribtion_fn onActivityResult mHelper_is_null ");
            return false;
        }
        Log.d("ClassicHits123","billing_activity subscribtion_fn onActivityResult requestCode011: " + KEY_INTENT_PURCHASE + " Tag: " + TAG.hashCode());


        // Purchase data and signature are kept only for this request code with RESULT_OK, and stay
        // readable through the getters afterwards.
        if (requestCode == KEY_INTENT_PURCHASE) {
            Log.d("ClassicHits123","billing_activity subscribtion_fn onActivityResult requestCode: " + requestCode);

            if (resultCode == Activity.RESULT_OK) {
                purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                Log.d("ClassicHits123","billing_activity subscribtion_fn onActivityResult resultCode: " + resultCode + " purchaseData: " + purchaseData + " dataSignature: " + dataSignature);
            }
        }
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            Log.d("ClassicHits123","billing_activity subscribtion_fn onActivityResult return_true ");

            return true;
        }
        return false;
    }

    public void startPurchase(int position) {
        try {
            Log.d("ClassicHits123","billing_activity subscribtion_fn sku_detail skuDetailsList_02: " + skuDetailsList);
            // An out-of-range position is ignored; for example, with two loaded items, position 2
            // does nothing.
            if (skuDetailsList.size() > position) {
                Log.d("ClassicHits123","billing_activity subscribtion_fn requestCode01: " + KEY_INTENT_PURCHASE + " Tag: " + TAG.hashCode());

                mHelper.launchPurchaseFlow(activity, skuDetailsList.get(position).getSku(), KEY_INTENT_PURCHASE,
                        mPurchaseFinishedListener, "");
            }
        } catch (IllegalStateException e) {
            mHelper.dispose();
        }
    }

    public void setOnBillingListener(OnBillingListener onBillingListener) {
        this.onBillingListener = onBillingListener;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getDataSignature() {
        return dataSignature;
    }

    public void checkSubscribe() {
        Log.i("TEST", "checkSubscribe");
        Log.d("ClassicHits123","billing_activity subscribtion_fn checkSubscribe: ");
        new CheckSubscribeTask().execute();
    }

    private class CheckSubscribeTask extends AsyncTask<Void, Void, Bundle> {
        @Override
        protected Bundle doInBackground(Void... params) {
            Log.i("TEST", "checkStatusInBackStart");
            Log.d("ClassicHits123","billing_activity subscribtion_fn CheckSubscribeTask doInBackground checkStatusInBackStart ");

            try {
                // Asks billing API version 4 for owned items of getType() with an empty
                // continuation token; mService must already be connected.
                Bundle bundle = mService.getPurchases(4, activity.getPackageName(), getType(), "");
                Log.i("TEST", "checkStatusInBackStop");
                Log.d("ClassicHits123","billing_activity subscribtion_fn CheckSubscribeTask doInBackground bundle: " + bundle.getStringArrayList(ACTIVE_LIST_SKU_ID));

                return bundle;
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.i("TEST", "checkStatusInBackStop");
                // On a remote failure the listener receives a null bundle.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bundle bundle) {
            Log.i("TEST", "checkStatusPost");
            Log.d("ClassicHits123","billing_activity subscribtion_fn CheckSubscribeTask onPostExecute bundle: " + bundle);

            super.onPostExecute(bundle);
            // AsyncTask runs this on the main thread, so listener callbacks made here may touch
            // the UI.
            if (onBillingListener != null) onBillingListener.hasActiveBilling(bundle);
        }
    }
}
