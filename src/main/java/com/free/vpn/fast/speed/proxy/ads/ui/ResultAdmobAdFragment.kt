/*
 * Shows the Result native ad, including media, in a fragment whose view starts as an empty layout.
 * onCreateView starts loading, and showAd can then be triggered by onResume, by onLoaded or by a
 * polling loop started from onLoading. It binds only while the view exists, the fragment is
 * resumed and no ad has been shown yet. After a successful bind it marks the ad as shown and
 * requests a further Result ad with no callback. Errors, failures and cache entries that are not
 * native ads put the empty layout back, and the last used wrapper gets its report in onDestroy.
 */
package com.free.vpn.fast.speed.proxy.ads.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import app.analytics.AnalyticsLogger
import com.free.vpn.fast.speed.proxy.R
import ads.preload.AdManager
import ads.preload.AdUsageManager
import ad.state.NativeAdController
import ad.callback.AdCallbackAdapter
import com.google.android.gms.ads.MediaContent
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class ResultAdmobAdFragment(isConnected: Boolean = false) : BaseNativeAdFragment() {
    private var nativeAd: NativeAd? = null
    private var currentAdWrapper: NativeAdController? = null
    private var previousAdWrapper: NativeAdController? = null
    /**
     * Set by the polling loop once AdManager reports a cached Result ad; nothing here resets it,
     * so loops started by later onLoading calls exit at once.
     */
    var isAdLoaded: Boolean = false
    /**
     * Tracks resumed state, so an ad that arrives while the fragment is paused stays in the cache
     * until onResume calls showAd again.
     */
    private var isResumed: Boolean = false
    /**
     * Becomes true only when a bound view replaces the content; it then blocks every later showAd
     * call, so one ad is shown per fragment.
     */
    var isAdShown: Boolean = false

    private val adCallback: AdCallback = AdCallback()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Loading starts before the view exists; showAd waits for both the view and onResume
        // either way.
        AdManager.loadAd(AdManager.AdPosition.Result, this.adCallback)
        return inflater.inflate(R.layout.fragment_result_empty, container, false)
    }

    override fun onPause() {
        super.onPause()
        this.isResumed = false
    }

    override fun onResume() {
        super.onResume()
        this.isResumed = true
        this.showAd()
    }

    private fun showAd() {
        // All three conditions must hold; otherwise the call does nothing and the cached ad waits
        // for a later trigger.
        if (null != getView() && isResumed && !isAdShown) {
            val wrapper = AdUsageManager.getCachedAd(AdManager.AdPosition.Result)
            when (wrapper) {
                is NativeAdController -> {
                    this.currentAdWrapper = wrapper;
                    wrapper.source = "outcomePage"
                    wrapper.setListener(adCallback)
                    nativeAd = wrapper.nativeAd

                    // Local handler for the bound view: null puts back the empty layout and leaves
                    // isAdShown false, so a later trigger may try again.
                    fun callback(adView: View?) {
                        if(null == adView){
                            showEmptyState()
                        } else {
                            isAdShown = true
                            AnalyticsLogger.setAdsGetIpAndRefresh(wrapper.adsIp, wrapper.adsState)
                            val bundle = Bundle()
                            bundle.putString("sour", "outcomePage")
                            AnalyticsLogger.logGadsAppear2Native(bundle)
                            replaceContent(adView)
                            // Requests the next Result ad without a callback, so its completion
                            // does not drive any display from here.
                            AdManager.loadAd(AdManager.AdPosition.Result, null)
                        }
                    }

                    if (null != currentAdWrapper) {
                        AnalyticsLogger.setAdsGetIpAndRefresh(
                            currentAdWrapper!!.adsIp, currentAdWrapper!!.adsState
                        )
                    }
                    val bundle = Bundle()
                    bundle.putString("sour", "outcomePage")
                    AnalyticsLogger.logGadsAppear1Native(bundle)
                    if (null != nativeAd) {
                        val view: NativeAdView =
                            LayoutInflater.from(context).inflate(R.layout.fragment_result_admob_nat, null) as NativeAdView
                        view.headlineView = view.findViewById<TextView>(R.id.titleText)
                        view.findViewById<TextView>(R.id.titleText).text = nativeAd!!.headline
                        view.bodyView = view.findViewById<TextView>(R.id.contentText)
                        view.findViewById<TextView>(R.id.contentText).text = nativeAd!!.body
                        view.iconView = view.findViewById<ImageView>(R.id.iconImg)
                        // The layout must contain mediaContentView, since the media view is
                        // dereferenced with !! whenever the ad has media content.
                        view.mediaView = view.findViewById<MediaView?>(R.id.mediaContentView)
                        val mediaContent: MediaContent? = nativeAd!!.mediaContent
                        if (null != mediaContent) {
                            view.mediaView!!.setMediaContent(mediaContent)
                        }
                        if (null != nativeAd!!.icon) {
                            view.findViewById<ImageView>(R.id.iconImg).setImageDrawable(nativeAd!!.icon!!.drawable)
                        }
                        view.callToActionView = view.findViewById<Button>(R.id.adActionBtn)
                        view.findViewById<Button>(R.id.adActionBtn).text = nativeAd!!.callToAction
                        view.starRatingView = view.findViewById<RatingBar>(R.id.ratingBar)
                        if (null == nativeAd!!.starRating) {
                            view.findViewById<RatingBar>(R.id.ratingBar).visibility = View.GONE
                        } else {
                            view.findViewById<RatingBar>(R.id.ratingBar).rating =
                                nativeAd!!.starRating!!.toFloat()
                        }
                        // Called once every asset view, including the media view, is assigned, so
                        // the SDK can register them.
                        view.setNativeAd(nativeAd)
                        callback(view)
                    } else {
                        callback(null)
                    }
                    // Kept so onDestroy can send it the "admis" report; a later bind replaces it
                    // without a report.
                    this.previousAdWrapper = wrapper
                }

                else -> {
                    this.showEmptyState()
                }
            }

        }
    }

    public override fun onDestroy() {
        super.onDestroy()
        // Runs after onDestroyView, which has already destroyed the NativeAd through releaseAd.
        this.previousAdWrapper?.sendReport("admis")
    }

    private fun showEmptyState() {
        // A failure that arrives after the view is gone has nothing to replace.
        if(view == null) {
            return
        }
        val parent = this.getView() as ViewGroup
        val emptyView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_result_empty, parent, false)
        this.replaceContent(emptyView)
    }

    private fun replaceContent(childrenView: View) {
        val parent = this.getView() as ViewGroup
        parent.removeAllViews()
        parent.addView(childrenView)
    }

    override fun releaseAd() {
        nativeAd?.destroy()
    }

    public override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class AdCallback internal constructor() : AdCallbackAdapter() {
        override fun onLoading() {
            // poll every second until an ad for this position is ready, then show it; the poll
            // ends when the fragment is destroyed
            lifecycleScope.launch {
                // Each onLoading call launches its own loop; all of them stop at their next check
                // once any one finds the cache and sets isAdLoaded.
                while(!isAdLoaded){
                    delay(1000)
                    if(AdManager.hasCache(AdManager.AdPosition.Result)){
                        isAdLoaded = true
                        // showAd may still skip here when the fragment is paused or an ad is
                        // already shown; the loop ends regardless, leaving onResume or onLoaded to
                        // show the ad.
                        showAd()
                    }
                }
            }
        }

        override fun onClosed() {
        }

        override fun onShown() {
            AdUsageManager.recordAdShow(AdManager.AdPosition.Result)
        }

        override fun onError(adName: String?) {
            super.onError(adName)
            showEmptyState()
        }

        override fun onClick() {
            AdUsageManager.recordAdClick(AdManager.AdPosition.Result)
        }

        override fun onFailed(msg: String?) {
            showEmptyState()
        }

        override fun onLoaded() {
            // Shows the ad directly, subject to the same guards as the polling loop.
            showAd()
        }
    }
}
