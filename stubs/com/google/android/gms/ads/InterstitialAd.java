package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's interstitial ad, which is not served here. The app only declares a
 * field of this type and shows no ad.
 */
public class InterstitialAd {
}
