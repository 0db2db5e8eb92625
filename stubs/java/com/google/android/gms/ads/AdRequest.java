// Stand-in for Google Mobile Ads (AdMob) SDK: no network, no fill. The registry's play-services-ads
// versions lack these members, so this minimal stand-in provides only what the app calls.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {}

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
