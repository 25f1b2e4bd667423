// Stand-in for the ad SDK's NativeAd: a test ad (headline, body, "Install", a plain icon, a rating)
// that reports its impression and clicks to the AdListener of the loader that made it.
package com.google.android.gms.ads.nativead

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.MediaContent

class NativeAd internal constructor(adUnitId: String, private var listener: AdListener?) {
    val headline: String? = "Test Ad"
    val body: String? = "A test ad for $adUnitId"
    val callToAction: String? = "Install"
    val icon: Image? = Image(ColorDrawable(Color.LTGRAY))
    val starRating: Double? = 4.5
    val mediaContent: MediaContent? = MediaContent()
    private var impressed = false

    // One impression per ad, the first time its view is on screen.
    internal fun recordImpression() {
        if (impressed) return
        impressed = true
        listener?.onAdImpression()
    }

    internal fun recordClick() {
        listener?.onAdClicked()
    }

    // A destroyed ad reports nothing more.
    fun destroy() {
        listener = null
    }

    class Image(val drawable: Drawable?)

    interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(ad: NativeAd)
    }
}
