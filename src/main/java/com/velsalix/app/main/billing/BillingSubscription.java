/*
 * Billing for subscriptions: it supplies the "subs" item type used when checkSubscribe queries
 * owned purchases, and logs the key and item ids at construction.
 */
package com.velsalix.app.main.billing;

import android.app.Activity;
import android.util.Log;

import java.util.List;

public class BillingSubscription extends Billing {
    public BillingSubscription(Activity activity, String base64EncodedPublicKey, List<String> listOfId) {
        super(activity, base64EncodedPublicKey, listOfId);
        Log.d("BillingSubscription","subscribtion_fn base64EncodedPublicKey_02: " + base64EncodedPublicKey + " listOfId_02: " + listOfId);

    }
    @Override
    public String getType() {
        return "subs";
    }
}
