package com.velsalix.app.main.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the store lists it (one entry of getSkuDetails' DETAILS_LIST).
 */
public class SkuDetails
{
    private final String mItemType;
    private final String mJson;
    private final String mSku;
    private final String mTitle;


    public SkuDetails(String itemType, String json) throws JSONException
    {
        JSONObject o = new JSONObject(json);
        mItemType = o.optString("type", itemType);
        mJson = json;
        mSku = o.getString("productId");
        mTitle = o.optString("title");
    }


    public String getSku()
    {
        return mSku;
    }


    /** "inapp" or "subs". */
    public String getType()
    {
        return mItemType;
    }


    public String getTitle()
    {
        return mTitle;
    }


    @Override
    public String toString()
    {
        return "SkuDetails:" + mJson;
    }
}
