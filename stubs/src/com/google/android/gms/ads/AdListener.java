/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads, API shape of play-services-ads 17-19), which no
 * package registry here serves: only the classes and members this app uses. It serves no ads: every ad
 * request fails with "no fill".
 */
package com.google.android.gms.ads;

/** Ad events; override the ones of interest. */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
