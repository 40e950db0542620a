/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads, API shape of play-services-ads 17-19), which no
 * package registry here serves: only the classes and members this app uses. It serves no ads: every ad
 * request fails with "no fill".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
        Log.d("MobileAds", "initialize " + applicationCode + ": no ads are served");
    }
}
