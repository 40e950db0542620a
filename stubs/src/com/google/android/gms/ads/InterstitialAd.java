/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads, API shape of play-services-ads 17-19), which no
 * package registry here serves: only the classes and members this app uses. It serves no ads: every ad
 * request fails with "no fill".
 */
package com.google.android.gms.ads;

/** Type only: the app declares a field of it and never uses it. */
public final class InterstitialAd {

    private InterstitialAd() {
    }
}
