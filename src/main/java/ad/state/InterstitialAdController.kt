/*
 * Wraps one AdMob interstitial for a configured ad unit and ad position. It loads and shows the
 * ad, and turns the ad's lifecycle events into listener callbacks, server reports and Firebase
 * events. load() must run first, because it sets the unit id and installs the AdListener whose
 * callbacks record loadTime, count clicks and clear the shared AdManager.isShowing flag on close.
 * show() displays the ad only while that flag is clear and then sets it, so a second show() before
 * a close reports onFailed instead. Every server report goes through buildParams, which keys a
 * JSON payload by a short state word.
 */
package ad.state

import ads.preload.AdManager
import ads.preload.AdManager.AdPosition
import ad.callback.AdCallback
import ad.state.AdController.ControllerUtils
import android.content.Context
import android.os.Bundle
import android.util.Log
import app.analytics.AnalyticsReporter
import app.analytics.AnalyticsLogger
import app.logdata.LogReporter
import app.logdata.RankedItem
import app.network.ApiClient
import app.util.log.TAG
import app.util.log.logd
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.free.vpn.fast.speed.proxy.FreeApp
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError

/**
 * config supplies the ad unit id, and adPosition's name is written into every report this
 * controller sends.
 */
class InterstitialAdController(
    override val config: RankedItem,
    private val adPosition: AdPosition
) : AdController {

    /**
     * Created once per controller on the application context, so every load() call reuses this
     * same interstitial instance.
     */
    private val interstitialAd =
        InterstitialAd(FreeApp.context)
    /**
     * Holds whichever callback was set last by load(), setListener() or show(); the AdListener
     * callbacks read this field when each event arrives.
     */
    private var listener: AdCallback? = null
    /**
     * Epoch milliseconds of the last successful load, 0 until then; getLoadTimeValue() returns it.
     */
    var loadTime: Long = 0

    /**
     * Counts clicks over the controller's lifetime; the first click sends the "run" report, and
     * only a count above 1 enables the "admis" close report and a non-zero "appl" field.
     */
    private var clickCount = 0
    override var source = ""
    /**
     * adsIp and adsState are handed to AnalyticsLogger.setAdsGetIpAndRefresh before each Firebase
     * event.
     */
    var adsIp = ""
    var adsState = ""

    override fun isReady(): Boolean {
        return ControllerUtils.checkReady(this)
    }


    override fun setListener(listener: AdCallback?) {
        this.listener = listener
    }

    override fun show(listener: AdCallback?, context: Context, whichSsp: Int) {
        this.listener = listener
        // AdManager.isShowing is set here after a show and cleared only in onAdClosed, so while it
        // is set this call shows nothing and calls onFailed.
        if (!AdManager.isShowing) {
            interstitialAd.show()
            listener.toString().logd(TAG, "come")
            // The "go" report is sent when display is requested here, not from the SDK's
            // impression callback.
            ApiClient.sendRequest(LogReporter(buildParams("go")).buildJson())
            AdManager.isShowing = true
            AnalyticsLogger.setAdsGetIpAndRefresh(adsIp, adsState)
            val bundle = Bundle()
            bundle.putString("sour", source)
            bundle.logEvent("Gads_appear1_interstitial")
            this.listener?.onShown()
        } else {
            listener?.onFailed("Ad is showed, current Show fail")
        }
    }

    override fun getLoadTimeValue(): Long {
        return loadTime
    }

    override fun load(listener: AdCallback?) {
        interstitialAd.adUnitId = config.adUnitId
        this.listener = listener
        // Each load() installs a new AdListener; its callbacks go through the listener field
        // rather than the argument, so a later show() or setListener() redirects them.
        interstitialAd.adListener = object : AdListener() {

            override fun onAdImpression() {
                super.onAdImpression()
            }

            override fun onAdClicked() {
                super.onAdClicked()
                // The pre-increment makes the "run" report fire only on the first click, while
                // every click still logs the Firebase event and calls onClick.
                if (++clickCount == 1) {
                    ApiClient.sendRequest(
                        LogReporter(buildParams("run")).buildJson()
                    )
                }
                AnalyticsLogger.setAdsGetIpAndRefresh(adsIp, adsState)
                val bundle = Bundle()
                bundle.putString("sour", source)
                bundle.logEvent("Gads_click_interstitial")
                this@InterstitialAdController.listener?.onClick()
            }

            override fun onAdClosed() {
                    super.onAdClosed()
                    AdManager.isShowing = false
                    // "admis" is reported only after two or more clicks, and buildParams then
                    // writes that count into "appl"; for example, 3 clicks gives appl 3.
                    if (clickCount > 1) {
                        ApiClient.sendRequest(
                            LogReporter(buildParams("admis")).buildJson()
                        )
                    }
                    this@InterstitialAdController.listener?.onClosed()
                }

            override fun onAdFailedToLoad(adError: LoadAdError?) {
                adError?.message.toString().logd(TAG, "com")
                super.onAdFailedToLoad(adError)
                // A null error becomes an empty message, so onFailed always receives a non-null
                // string.
                this@InterstitialAdController.listener?.onFailed(adError?.message ?: "")
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                loadTime = System.currentTimeMillis()
                this@InterstitialAdController.listener?.onLoaded()
            }

            override fun onAdOpened() {
                super.onAdOpened()
                AnalyticsLogger.setAdsGetIpAndRefresh(adsIp, adsState)
                val bundle = Bundle()
                bundle.putString("sour", source)
                bundle.logEvent("Gads_appear2_interstitial")
            }
        }
        interstitialAd.loadAd(AdRequest.Builder().build())
    }

    // Sends the event to Firebase; a "Home" event is skipped once while AnalyticsLogger flags a jump back home
    private fun Bundle.logEvent(name: String) {
        if (name == "Home" && AnalyticsLogger.checkJumpLogHome()) {
            AnalyticsLogger.jumpedHome = false
            return
        }
        Log.d("AnalyticsLogger", "$name  $this")
        AnalyticsReporter.firebaseAnalytics.logEvent(name, this)
    }

    /**
     * Returns {state: {"base": [adUnitId, positionName, nowMillisAsString], "appl", "shap": 0,
     * "si": "admob"}} for LogReporter. Zero clicks and one click both give appl 0.
     */
    private fun buildParams(state: String): Any {
        val root = JSONObject()
        val childObj = JSONObject()
        val baseObj = JSONArray()
        baseObj.add(config.adUnitId)
        baseObj.add(adPosition.name)
        baseObj.add(System.currentTimeMillis().toString())
        childObj["base"] = baseObj

        if (clickCount > 1) {
            childObj["appl"] = clickCount
        } else {
            childObj["appl"] = 0
        }
        childObj["shap"] = 0
        childObj["si"] = "admob"

        root[state] = childObj
        return root
    }

}
