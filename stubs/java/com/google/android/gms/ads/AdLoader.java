// Stand-in for Google Mobile Ads (AdMob) SDK: no network, no fill. The registry's play-services-ads
// versions lack these members, so this minimal stand-in provides only what the app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        this.adListener = builder.adListener;
    }

    /** Never loads an ad: posts onAdFailedToLoad(no fill) to the listener on the main thread. */
    public void loadAd(AdRequest request) {
        if (adListener == null) return;
        LoadAdError error = new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill", "com.google.android.gms.ads");
        new Handler(Looper.getMainLooper()).post(() -> adListener.onAdFailedToLoad(error));
    }

    public static class Builder {
        private AdListener adListener;

        /**
         * Both arguments are ignored; the real builder requests ads for this ad unit.
         */
        public Builder(Context context, String adUnitId) {}

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            return this; // no ad is ever delivered
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
