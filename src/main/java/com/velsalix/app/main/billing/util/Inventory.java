package com.velsalix.app.main.billing.util;

import java.util.HashMap;
import java.util.Map;

/**
 * What a query of the store found: product details and the purchases the user owns (verified ones only).
 */
public class Inventory
{
    private final Map<String, SkuDetails> mSkuMap = new HashMap<>();
    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();


    /** Details of a product, or null when the store does not list it. */
    public SkuDetails getSkuDetails(String sku)
    {
        return mSkuMap.get(sku);
    }


    /** Whether the user owns the product (with a purchase whose signature verified). */
    public boolean hasPurchase(String sku)
    {
        return mPurchaseMap.containsKey(sku);
    }


    void addSkuDetails(SkuDetails details)
    {
        mSkuMap.put(details.getSku(), details);
    }


    void addPurchase(Purchase purchase)
    {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }


    @Override
    public String toString()
    {
        return "Inventory{skus=" + mSkuMap.keySet() + ", owned=" + mPurchaseMap.keySet() + "}";
    }
}
