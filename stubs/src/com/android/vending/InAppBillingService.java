/*
 * Stand-in for the Play Store app's in-app billing service (the service a device's store app exposes for
 * "com.android.vending.billing.InAppBillingService.BIND"). It answers unpaid: it knows the products
 * registered with it (as the store's listing would hold them) and answers their details, and it owns
 * nothing unless the host's own call adds an owned item. getBuyIntent gives a pending intent for its
 * purchase screen; the host supplies that screen's result (see completePurchase). It holds no key, so it
 * signs nothing: purchases it reports carry an empty signature.
 */
package com.android.vending;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBillingService extends Service {

    private static final String TAG = InAppBillingService.class.getName();

    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    public static final String EXTRA_SKU = "sku";

    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;
    private static final int RESULT_DEVELOPER_ERROR = 5;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;

    private final Map<String, JSONObject> products = new LinkedHashMap<>();
    private final Map<String, JSONObject> owned = new LinkedHashMap<>();
    private int orders;

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion >= 3 && isKnownType(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle result = new Bundle();
            ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
            if (skus == null || !isKnownType(type)) {
                result.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
                return result;
            }
            ArrayList<String> details = new ArrayList<>();
            synchronized (InAppBillingService.this) {
                for (String sku : skus) {
                    JSONObject product = products.get(sku);
                    if (product != null && type.equals(product.optString("type"))) {
                        details.add(product.toString());
                    }
                }
            }
            result.putInt("RESPONSE_CODE", RESULT_OK);
            result.putStringArrayList("DETAILS_LIST", details);
            return result;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                   String developerPayload) {
            Bundle result = new Bundle();
            synchronized (InAppBillingService.this) {
                JSONObject product = products.get(sku);
                if (product == null || !product.optString("type").equals(type)) {
                    result.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
                    return result;
                }
                if (owned.containsKey(sku)) {
                    result.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
                    return result;
                }
            }
            Intent screen = new Intent(ACTION_PURCHASE)
                    .setPackage("com.android.vending")
                    .putExtra(EXTRA_SKU, sku)
                    .putExtra("type", type)
                    .putExtra("packageName", packageName)
                    .putExtra("developerPayload", developerPayload);
            PendingIntent buyIntent = PendingIntent.getActivity(InAppBillingService.this, sku.hashCode(), screen,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            result.putInt("RESPONSE_CODE", RESULT_OK);
            result.putParcelable("BUY_INTENT", buyIntent);
            return result;
        }

        // continuationToken is ignored and every owned item comes back in one answer with no
        // INAPP_CONTINUATION_TOKEN, while Google Play pages long purchase lists with that token.
        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle result = new Bundle();
            if (!isKnownType(type)) {
                result.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
                return result;
            }
            ArrayList<String> items = new ArrayList<>();
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            synchronized (InAppBillingService.this) {
                for (Map.Entry<String, JSONObject> item : owned.entrySet()) {
                    if (type.equals(products.get(item.getKey()).optString("type"))) {
                        items.add(item.getKey());
                        data.add(item.getValue().toString());
                        // Signatures are always empty in this stub, while Google Play signs each
                        // purchase's data so the app can check it with its public key.
                        signatures.add("");
                    }
                }
            }
            result.putInt("RESPONSE_CODE", RESULT_OK);
            result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
            result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return result;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Registers a product of the store's listing ("inapp" or "subs").
     */
    public synchronized void addProduct(String sku, String type, String title, String price) {
        try {
            products.put(sku, new JSONObject()
                    .put("productId", sku)
                    .put("type", type)
                    .put("title", title)
                    .put("price", price)
                    .put("description", title));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Makes the user own a registered product, as if it had been bought earlier.
     */
    public synchronized void addOwnedItem(String sku) {
        if (!products.containsKey(sku)) {
            throw new IllegalArgumentException("Unknown product " + sku);
        }
        try {
            // developerPayload is always empty here, even when getBuyIntent was given one, while
            // Google Play returns the payload passed to getBuyIntent in the purchase data.
            owned.put(sku, new JSONObject()
                    .put("orderId", "standin." + (++orders))
                    .put("packageName", getPackageName())
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", "")
                    .put("purchaseToken", "token." + sku + "." + orders)
                    .put("autoRenewing", true));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        Log.d(TAG, "owned " + sku);
    }

    /**
     * The result the purchase screen gives back when the user buys the product: the product is owned
     * from now on, and the data carries the store's (empty) signature.
     */
    public synchronized Intent completePurchase(String sku) {
        addOwnedItem(sku);
        return new Intent()
                .putExtra("RESPONSE_CODE", RESULT_OK)
                .putExtra("INAPP_PURCHASE_DATA", owned.get(sku).toString())
                .putExtra("INAPP_DATA_SIGNATURE", "");
    }

    private static boolean isKnownType(String type) {
        return "inapp".equals(type) || "subs".equals(type);
    }
}
