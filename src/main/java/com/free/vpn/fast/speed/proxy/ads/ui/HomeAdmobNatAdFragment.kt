/*
 * Shows the Home native ad inside a fragment whose view starts as an empty layout. Each onResume
 * more than ten seconds after the last successful bind logs an event and asks AdManager to load
 * the Home ad with adCallback. When loading finishes, onLoaded takes the cached ad from
 * AdUsageManager, binds its assets into an inflated NativeAdView and passes that view to
 * HomeNatAdViewCallback. Failures and cache entries that are not native ads swap in a placeholder
 * layout instead. The held NativeAd is destroyed when a newer ad arrives and again when the view
 * is destroyed.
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
import app.analytics.AnalyticsReporter
import app.analytics.AnalyticsLogger
import com.free.vpn.fast.speed.proxy.R
import ads.preload.AdManager
import ads.preload.AdUsageManager
import ad.state.NativeAdController
import app.ads.listener.HomeNatAdViewCallback
import ad.callback.AdCallbackAdapter
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

class HomeAdmobNatAdFragment : BaseNativeAdFragment() {
    /**
     * The ad currently bound into the view; it is destroyed before a newer one replaces it, and in
     * releaseAd.
     */
    private var nativeAd: NativeAd? = null
    var currentAdWrapper: NativeAdController? = null
    /**
     * The wrapper that was shown before the current one; it gets the "admis" report once it is
     * superseded or a placeholder replaces it, and is then dropped.
     */
    private var previousAdWrapper: NativeAdController? = null
    /**
     * Time of the last successful bind in epoch milliseconds; the starting value of -1 makes the
     * first onResume always load.
     */
    private var lastLoadTime: Long = -1
    /**
     * Shared by every load request and set as the listener on each wrapper, so show and click
     * events from the displayed ad are counted against the Home position.
     */
    val adCallback: AdCallbackAdapter = object : AdCallbackAdapter() {

        override fun onLoading() {
        }

        override fun onClosed() {
        }

        override fun onShown() {
            AdUsageManager.recordAdShow(AdManager.AdPosition.Home)
        }

        override fun onError(adName: String?) {
            super.onError(adName)
            showPlaceholder()
        }

        override fun onClick() {
            AdUsageManager.recordAdClick(AdManager.AdPosition.Home)
        }

        override fun onFailed(msg: String?) {
            showPlaceholder()
        }

        override fun onLoaded() {

            val wrapper = AdUsageManager.getCachedAd(AdManager.AdPosition.Home)
            // Destroys the previously held ad before the cache is checked, even if the cache then
            // proves not to hold a native ad.
            nativeAd?.destroy()
            when (wrapper) {
                is NativeAdController -> {
                    currentAdWrapper = wrapper
                    wrapper.source = "home"

                    lastLoadTime = System.currentTimeMillis()
                    // Re-registering here routes the wrapper's later show, click and error events
                    // back to this callback.
                    wrapper.setListener(adCallback)
                    nativeAd = wrapper.nativeAd
                    val callback = HomeNatAdViewCallback(this@HomeAdmobNatAdFragment)
                    if (null != currentAdWrapper) {
                        AnalyticsLogger.setAdsGetIpAndRefresh(
                            currentAdWrapper!!.adsIp, currentAdWrapper!!.adsState
                        )
                    }
                    val bundle = Bundle()
                    bundle.putString("sour", "home")
                    AnalyticsLogger.logGadsAppear1Native(bundle)
                    // A wrapper without a NativeAd still reaches the callback, with null instead
                    // of a view.
                    if (null != nativeAd) {
                        val view: NativeAdView =
                            LayoutInflater.from(context).inflate(R.layout.fragment_home_admob_nat, null) as NativeAdView
                        view.headlineView = view.findViewById<TextView>(R.id.titleText)
                        view.findViewById<TextView>(R.id.titleText).text = nativeAd!!.headline
                        view.bodyView = view.findViewById<TextView>(R.id.contentText)
                        view.findViewById<TextView>(R.id.contentText).text = nativeAd!!.body
                        view.iconView = view.findViewById<ImageView>(R.id.iconImg)
                        if (null != nativeAd!!.icon) {
                            view.findViewById<ImageView>(R.id.iconImg).setImageDrawable(nativeAd!!.icon!!.drawable)
                        }
                        view.callToActionView = view.findViewById<Button>(R.id.adActionBtn)
                        view.findViewById<Button>(R.id.adActionBtn).text = nativeAd!!.callToAction
                        view.starRatingView = view.findViewById<RatingBar>(R.id.ratingBar)
                        // Hides the rating bar when the ad has no star rating, rather than showing
                        // zero stars.
                        if (null == nativeAd!!.starRating) {
                            view.findViewById<RatingBar>(R.id.ratingBar).visibility = View.GONE
                        } else {
                            view.findViewById<RatingBar>(R.id.ratingBar).rating =
                                nativeAd!!.starRating!!.toFloat()
                        }
                        // Called after every asset view is assigned, so the SDK can register them
                        // for the ad's impressions and clicks.
                        view.setNativeAd(nativeAd)
                        callback.invoke(view)
                    } else {
                        callback.invoke(null)
                    }
                    // Reports on the ad being replaced, then keeps the new wrapper so it gets the
                    // same report when it is replaced in turn.
                    previousAdWrapper?.sendReport("admis")
                    previousAdWrapper = wrapper
                }

                else -> {
                    showPlaceholder()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_empty,container,false)
    }

    /**
     * Expects the fragment's root view to exist and be a ViewGroup; everything in it is swapped
     * for the given view.
     */
    fun replaceContent(childrenView: View) {
        val parent = view as ViewGroup
        parent.removeAllViews()
        parent.addView(childrenView)
    }

    fun showPlaceholder() {
        previousAdWrapper?.sendReport("admis")
        previousAdWrapper = null
        // A failure that arrives after the view is destroyed has nothing to replace.
        val parent = view as ViewGroup? ?: return
        val placeholderView = LayoutInflater.from(context).inflate(R.layout.home_place_holder, parent,false)
        replaceContent(placeholderView)
    }

    override fun onResume() {
        super.onResume()
        // Reloads only when more than 10,000 ms have passed since the last bind: with lastLoadTime
        // 5,000 and now 14,000, 15,000 < 14,000 is false, so nothing loads; at now 16,000 it
        // loads.
        if (lastLoadTime + 10 * 1000 < System.currentTimeMillis()){
            if("home_can" == "Home" && AnalyticsLogger.checkJumpLogHome()) {
                AnalyticsLogger.jumpedHome = false
            } else {
                AnalyticsReporter.firebaseAnalytics.logEvent("home_can", null)
            }
            AdManager.loadAd(AdManager.AdPosition.Home, adCallback)
        }
    }

    /**
     * Runs from the base class's onDestroyView, freeing the ad that was bound to the destroyed
     * view.
     */
    override fun releaseAd() {
        nativeAd?.destroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
