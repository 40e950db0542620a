package com.velsalix.app.main.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A subscription the store reports as bought (its INAPP_PURCHASE_DATA). IabHelper makes one only from
 * data whose signature verified against the app's key.
 */
public class Purchase {

    private final String json;

    private final String sku;

    Purchase(String json) throws JSONException {
        this.json = json;
        // getString throws JSONException when productId is missing, so every Purchase has a sku.
        this.sku = new JSONObject(json).getString("productId");
    }

    String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "Purchase " + json;
    }
}
