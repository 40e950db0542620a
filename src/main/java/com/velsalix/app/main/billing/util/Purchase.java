package com.velsalix.app.main.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase the store reported (INAPP_PURCHASE_DATA).
 * IabHelper makes one only after the store's signature of it verified.
 */
public class Purchase
{
    private final String mItemType;
    private final String mJson;
    private final String mSku;


    public Purchase(String itemType, String json) throws JSONException
    {
        mItemType = itemType;
        mJson = json;
        mSku = new JSONObject(json).getString("productId");
    }


    public String getSku()
    {
        return mSku;
    }


    @Override
    public String toString()
    {
        return "Purchase(type:" + mItemType + "):" + mJson;
    }
}
