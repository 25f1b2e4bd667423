// Stand-in for the ad SDK's (old) InterstitialAd: a load with an ad unit id is filled, and a shown ad
// opens, counts an impression and closes on the next turn of the main loop.
package com.google.android.gms.ads

import android.content.Context

class InterstitialAd(context: Context) {
    var adUnitId: String = ""
    var adListener: AdListener? = null
    private var loaded = false

    fun loadAd(request: AdRequest) {
        postToMain {
            if (adUnitId.isEmpty()) {
                adListener?.onAdFailedToLoad(LoadAdError(NO_AD_UNIT_ID))
            } else {
                loaded = true
                adListener?.onAdLoaded()
            }
        }
    }

    // A loaded ad shows once; show without a loaded ad does nothing.
    fun show() {
        if (!loaded) return
        loaded = false
        adListener?.onAdOpened()
        adListener?.onAdImpression()
        postToMain { adListener?.onAdClosed() }
    }
}
