// Stand-in for the ad SDK's NativeAdView and MediaView: FrameLayouts (so layouts inflate them) that
// record the asset views; a click on the call to action is the ad's click.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.ads.MediaContent

class NativeAdView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    var headlineView: View? = null
    var bodyView: View? = null
    var iconView: View? = null
    var callToActionView: View? = null
    var starRatingView: View? = null
    var mediaView: MediaView? = null
    private var ad: NativeAd? = null

    // Called after the asset views are set. The impression counts once this view is on screen.
    fun setNativeAd(nativeAd: NativeAd?) {
        ad = nativeAd
        callToActionView?.setOnClickListener { nativeAd?.recordClick() }
        if (isAttachedToWindow) nativeAd?.recordImpression()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ad?.recordImpression()
    }
}

class MediaView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private var content: MediaContent? = null

    fun setMediaContent(mediaContent: MediaContent?) {
        content = mediaContent
    }
}
