// Stand-in for the ad SDK's AdLoader of native ads: a load with an ad unit id hands a NativeAd to the
// OnNativeAdLoadedListener; the AdListener hears the failures and the ad's impression and clicks.
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.nativead.NativeAd

class AdLoader private constructor(
    private val adUnitId: String,
    private val nativeAdListener: NativeAd.OnNativeAdLoadedListener?,
    private val adListener: AdListener?
) {
    fun loadAd(request: AdRequest) {
        postToMain {
            if (adUnitId.isEmpty()) {
                adListener?.onAdFailedToLoad(LoadAdError(NO_AD_UNIT_ID))
            } else {
                nativeAdListener?.onNativeAdLoaded(NativeAd(adUnitId, adListener))
            }
        }
    }

    class Builder(context: Context, private val adUnitId: String) {
        private var nativeAdListener: NativeAd.OnNativeAdLoadedListener? = null
        private var adListener: AdListener? = null

        fun forNativeAd(listener: NativeAd.OnNativeAdLoadedListener) = apply { nativeAdListener = listener }

        fun withAdListener(listener: AdListener) = apply { adListener = listener }

        fun build() = AdLoader(adUnitId, nativeAdListener, adListener)
    }
}
