/*
 * Walks a position's ordered ad sources one index at a time, creating a controller for each
 * supported label and racing its load against a timeout. The same next-step closure goes to both
 * the timeout coroutine and the AdCacheTask callback, so the chain advances on failure, timeout or
 * unknown label, and stops on success or when the sources run out.
 */
package ads.preload

import ad.callback.AdCallback
import ad.state.InterstitialAdController
import ad.state.NativeAdController
import ads.preload.AdManager.AdPosition
import app.analytics.AnalyticsReporter
import app.logdata.AdSourceGroup
import com.free.vpn.fast.speed.proxy.main.MainViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 广告资源加载器
 */
object AdLoader {

    /**
     * Timeouts resume on the main thread, and the SupervisorJob keeps one failing child from
     * cancelling the whole scope.
     */
    private val adScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * 加载广告资源
     */
    fun loadAd(
        adPosition: AdPosition, ads: AdSourceGroup, index: Int,
        callback: AdCallback?
    ) {
        // Past the last source the flag is cleared, so a later request starting at index 0 can run
        // again.
        if (index >= ads.adSources.size) {
            adPosition.isLoading = false
            callback?.onFinished("All Ad Config get")
            return
        }
        // A new request at index 0 while a chain is running only reports loading, while recursive
        // steps with a higher index pass through.
        if (adPosition.isLoading && index == 0) {
            callback?.onLoading()
            return
        }
        adPosition.isLoading = true
        val item = ads.adSources[index]
        val nextStep: () -> Unit = { loadAd(adPosition, ads, index + 1, callback) }
        val adController = when (item.label) {
            "interstitial" -> InterstitialAdController(item, adPosition).apply {
                adsIp = if (MainViewModel.connected()) AnalyticsReporter.joinIp.ifEmpty { "noip" } else "none"
                adsState = if (MainViewModel.connected() && AnalyticsReporter.joinState.isNotEmpty()) AnalyticsReporter.joinState else "nostate"
            }

            "native" -> NativeAdController(item, adPosition).apply {
                adsIp = if (MainViewModel.connected()) AnalyticsReporter.joinIp.ifEmpty { "noip" } else "none"
                adsState = if (MainViewModel.connected() && AnalyticsReporter.joinState.isNotEmpty()) AnalyticsReporter.joinState else "nostate"
            }

            else -> null
        }
        if (adController == null) {
            nextStep()
        } else {
            // 超时后加载下一个广告源
            val job = adScope.launch {
                // For example, timeoutSeconds 5 waits 5000 ms, and zero or negative falls back to
                // 10 seconds.
                delay((if (item.timeoutSeconds > 0) item.timeoutSeconds else 10) * 1000L)
                nextStep()
            }
            adController.load(AdCacheTask(job, adController, nextStep, item, adPosition, callback))
        }
    }
}
