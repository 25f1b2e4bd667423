// Stand-in for the ad SDK's AdListener (no SDK here): the events an ad reports, empty by default.
// Java, so that Kotlin callers may override onAdFailedToLoad with a nullable or a non-null error.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }

    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
