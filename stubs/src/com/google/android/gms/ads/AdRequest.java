/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads, API shape of play-services-ads 17-19), which no
 * package registry here serves: only the classes and members this app uses. It serves no ads: every ad
 * request fails with "no fill".
 */
package com.google.android.gms.ads;

public final class AdRequest {

    /** The ad request succeeded, but no ad was returned. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
