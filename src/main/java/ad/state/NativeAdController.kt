/*
 * Loads one AdMob native ad for a configured unit and position through AdLoader, and keeps it in
 * nativeAd for callers to read. A successful load stores the ad, stamps loadTime and calls
 * onLoaded. The SDK's impression callback sends the "go" report and calls onShown, and clicks are
 * counted the same way as in the interstitial controller. show() does nothing, so displaying the
 * ad and reporting its close go through nativeAd and sendReport() instead.
 */
package ad.state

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
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.free.vpn.fast.speed.proxy.FreeApp
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd

class NativeAdController(override val config: RankedItem, private val adPosition: AdPosition) :
    AdController {

    /**
     * Null until the first successful load; each later successful load replaces it.
     */
    var nativeAd: NativeAd? = null
    private var listener: AdCallback? = null
    /**
     * Epoch milliseconds of the last successful load, 0 until then; getLoadTimeValue() returns it.
     */
    var loadTime: Long = 0

    /**
     * Click count for this controller; it drives the first-click "run" report, the "admis" rule in
     * sendReport() and the "appl" field.
     */
    private var clickCount = 0
    override var source = ""
    var adsIp = ""
    var adsState = ""

    override fun isReady(): Boolean {
        return ControllerUtils.checkReady(this)
    }

    override fun setListener(listener: AdCallback?) {
        this.listener = listener
    }

    override fun show(listener: AdCallback?, context: Context, whichSsp: Int) {
    }

    override fun getLoadTimeValue(): Long {
        return loadTime
    }

    override fun load(listener: AdCallback?) {
        this.listener = listener
        // A new AdLoader is built on every load(). Its callbacks read the listener field, so a
        // setListener() call made after load() redirects them.
        val builder =
            AdLoader.Builder(FreeApp.context, config.adUnitId)
        builder.forNativeAd(object : NativeAd.OnNativeAdLoadedListener {

            override fun onNativeAdLoaded(ad: NativeAd) {
                nativeAd = ad
                loadTime = System.currentTimeMillis()
                this@NativeAdController.listener?.onLoaded()
            }

        }).withAdListener(object : AdListener() {

            override fun onAdFailedToLoad(adError: LoadAdError) {
                // A failed load leaves nativeAd and loadTime as they were and only forwards the
                // SDK's error message.
                this@NativeAdController.listener?.onFailed(adError.message)
            }

            override fun onAdImpression() {
                super.onAdImpression()
                // Unlike the interstitial, here "go" is reported on the SDK impression rather than
                // on show().
                ApiClient.sendRequest(
                    LogReporter(buildParams("go")).buildJson()
                )
                this@NativeAdController.listener?.onShown()
            }

            override fun onAdClicked() {
                super.onAdClicked()
                // The pre-increment sends "run" only on the first click; later clicks still log
                // the Firebase event and call onClick.
                if (++clickCount == 1) {
                    ApiClient.sendRequest(
                        LogReporter(buildParams("run")).buildJson()
                    )
                }
                AnalyticsLogger.setAdsGetIpAndRefresh(adsIp, adsState)
                val bundle = Bundle()
                bundle.putString("sour", source)
                bundle.logEvent("Gads_click_native")
                this@NativeAdController.listener?.onClick()
            }
        }).build().loadAd(AdRequest.Builder().build())
    }

    /**
     * Sends a report for any state, but drops "admis" unless clickCount is above 1. For example,
     * one click skips it, while two clicks send it with appl 2.
     */
    fun sendReport(state :String){
        if (state == "admis" && clickCount <= 1){
            return
        }
        ApiClient.sendRequest(
            LogReporter(buildParams(state)).buildJson()
        )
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
     * Builds the same payload shape as the interstitial controller: the state key wraps base
     * [adUnitId, positionName, nowMillis], appl (clickCount only when above 1, otherwise 0), shap
     * 0 and si "admob".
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
