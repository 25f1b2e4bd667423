// Stand-ins for the ad SDK's entry point and small value classes (no SDK here: ads are answered in
// this process, see InterstitialAd and AdLoader).
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

object MobileAds {
    // Nothing to set up: the stand-in ads need no network or account.
    @JvmStatic
    fun initialize(context: Context) {
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class LoadAdError(val message: String)

class MediaContent

// A load with an ad unit id is filled; without one it fails, as the SDK refuses an empty id.
internal const val NO_AD_UNIT_ID = "Invalid request: the ad unit id is empty"

// The SDK delivers its callbacks on the main thread.
internal fun postToMain(action: () -> Unit) {
    Handler(Looper.getMainLooper()).post(action)
}
