/*
 * Parses one product's JSON once, on construction, keeping the raw text for toString and the id
 * and title for the getters.
 */
package com.velsalix.app.main.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product of the store's listing, read from an entry of getSkuDetails' DETAILS_LIST.
 */
public class SkuDetails {

    private final String json;

    private final String sku;

    private final String title;

    SkuDetails(String json) throws JSONException {
        JSONObject product = new JSONObject(json);
        this.json = json;
        // A missing productId makes getString throw JSONException, so no SkuDetails is built from
        // that entry.
        this.sku = product.getString("productId");
        // optString gives an empty string when the title is absent instead of throwing.
        this.title = product.optString("title");
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "SkuDetails " + json;
    }
}
