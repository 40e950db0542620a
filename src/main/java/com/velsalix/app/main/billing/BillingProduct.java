/*
 * Billing for one-time in-app products: it supplies the "inapp" item type that checkSubscribe
 * passes to the billing service.
 */
package com.velsalix.app.main.billing;

import android.app.Activity;

import java.util.List;

public class BillingProduct extends Billing {
    public BillingProduct(Activity activity, String base64EncodedPublicKey, List<String> listOfId) {
        super(activity, base64EncodedPublicKey, listOfId);
    }

    @Override
    public String getType() {
        return "inapp";
    }
}
