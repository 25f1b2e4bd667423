/*
 * Tracks daily click and show counts per ad position in AdManager.positionStates, reports the
 * summed totals to Firebase Analytics, starts preloading for the main positions and hands out
 * cached ads. Counts reset when the stored save time is on a different day than now. getCachedAd
 * drops expired entries and honours AdManager's limit check before taking an ad from the cache
 * list that AdCacheTask keeps sorted.
 */
package ads.preload

import ad.callback.AdCallback
import ad.state.AdController
import ads.preload.AdManager.AdPosition
import android.os.Bundle
import app.analytics.AnalyticsReporter
import app.analytics.AnalyticsLogger

/**
 * 广告管理器
 */
object AdUsageManager {

    /**
     * 记录广告点击
     */
    fun recordAdClick(adPosition: AdPosition) {
        // On a new day both counters restart, so this click becomes the first and shows go back to
        // zero.
        AdManager.positionStates[adPosition]?.let {
            if (it.isSameDay(it.saveTime, System.currentTimeMillis())) {
                it.setClickCount(it.clickCount + 1)
            } else {
                it.setClickCount(1)
                it.setShowCount(0)
                it.setSaveTime(System.currentTimeMillis())
            }
        }
        val totalClicks = AdPosition.values().sumOf {
            // The !! requires every AdPosition value to have an entry in positionStates, otherwise
            // this throws.
            AdManager.positionStates[it]!!.clickCount
        }
        val bundle = Bundle().apply {
            putInt("times", totalClicks)
        }
        val eventName = "adclick_all"
        if (eventName.isNotEmpty()) {
            if (eventName == "Home" && AnalyticsLogger.checkJumpLogHome()) {
                AnalyticsLogger.jumpedHome = false
                return
            }
            AnalyticsReporter.firebaseAnalytics.logEvent(eventName, bundle)
        }
    }

    /**
     * 记录广告展示
     */
    fun recordAdShow(adPosition: AdPosition) {
        AdManager.positionStates[adPosition]?.let {
            if (it.isSameDay(it.saveTime, System.currentTimeMillis())) {
                it.setShowCount(it.showCount + 1)
            } else {
                it.setClickCount(0)
                it.setShowCount(1)
                it.setSaveTime(System.currentTimeMillis())
            }
        }
        val totalShows = AdPosition.values().sumOf {
            AdManager.positionStates[it]!!.showCount
        }
        val bundle = Bundle().apply {
            putInt("times", totalShows)
        }
        val eventName = "adshow_all"
        if (eventName.isNotEmpty()) {
            if (eventName == "Home" && AnalyticsLogger.checkJumpLogHome()) {
                AnalyticsLogger.jumpedHome = false
                return
            }
            AnalyticsReporter.firebaseAnalytics.logEvent(eventName, bundle)
        }
    }

    /**
     * 预加载主界面广告
     */
    fun preloadMainAds() {
        // These positions get no callback, so their results only fill the cache.
        AdManager.loadAd(AdPosition.Home, null)
        AdManager.loadAd(AdPosition.Connecting, null)
        AdManager.loadAd(AdPosition.Loading, null)
        loadResultAd()

    }

    /**
     * 加载结果页广告
     */
    fun loadResultAd(callback: AdCallback? = null) {
        AdManager.loadAd(AdPosition.Result, null)
    }

    /**
     * 获取缓存的广告
     */
    fun getCachedAd(adPosition: AdPosition): AdController? {
        AdManager.clearExpired(adPosition)
        if (AdManager.isOverLimit(adPosition)) return null
        AdManager.adCache[adPosition]?.let { list ->
            if (list.isNotEmpty()) {
                // Takes the element that AdPriorityComparator sorted to the end and removes it, so
                // each cached ad is handed out once.
                return list.removeAt(list.size - 1)
            }
        }
        return null
    }
}
