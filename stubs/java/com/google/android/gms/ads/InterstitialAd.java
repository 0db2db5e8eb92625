// Stand-in for Google Mobile Ads (AdMob) SDK: no network, no fill. The registry's play-services-ads
// versions lack these members, so this minimal stand-in provides only what the app calls.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    /** No fill: nothing is ever loaded. */
    public void loadAd(AdRequest request) {}

    public boolean isLoaded() { return false; }

    /** Nothing loaded, so nothing to show. */
    public void show() {}
}
