package com.velsalix.app.main.billing.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What IabHelper read from the store: the details of the products asked for and the subscriptions the
 * user owns, only those whose signature verified.
 */
public class Inventory {

    private final Map<String, SkuDetails> products = new LinkedHashMap<>();

    /**
     * Keyed by sku in insertion order, so toString lists skus as added; a second purchase of one
     * sku replaces the first.
     */
    private final Map<String, Purchase> owned = new LinkedHashMap<>();

    /** The product's details, or null when the store does not list it. */
    public SkuDetails getSkuDetails(String sku) {
        return products.get(sku);
    }

    void add(SkuDetails details) {
        // A later details entry for the same sku replaces the earlier one.
        products.put(details.getSku(), details);
    }

    void add(Purchase purchase) {
        owned.put(purchase.getSku(), purchase);
    }

    @Override
    public String toString() {
        return "products " + products.keySet() + ", owned " + owned.keySet();
    }
}
