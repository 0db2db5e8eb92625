// Stand-in for Google Mobile Ads (AdMob) SDK: no network, no fill. The registry's play-services-ads
// versions lack these members, so this minimal stand-in provides only what the app calls.
package com.google.android.gms.ads.initialization;

/** The stand-in starts no mediation adapters, so the status carries nothing. */
public interface InitializationStatus {
}
