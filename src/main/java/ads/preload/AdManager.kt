/*
 * Keeps the app's shared ad state in one singleton: the parsed config, a cache of loaded
 * controllers per position, and show and click records per position. parseConfig fills adConfig
 * from JSON and stores the raw text. loadAd first checks the caps through isOverLimit, then the
 * cache through hasCache, which drops invalid controllers first. If neither check ends it, loadAd
 * passes a copy of the position's group, sorted by priority, to AdLoader, starting at index 0.
 * Before isOverLimit is called, positionStates must hold a record for every AdPosition.
 */
package ads.preload

import ad.callback.AdCallback
import ad.state.AdController
import ad.state.AdController.ControllerUtils
import app.ads.frequency.AdShowRecord
import app.logdata.AdSourceGroup
import app.logdata.PageConfig
import app.logdata.RankedItem
import app.network.KeyValueStore
import com.alibaba.fastjson.JSON
import java.util.Vector

/**
 * 广告管理器 — 管理广告生命周期，包括配置、加载、缓存和频率控制。
 */
object AdManager {

    /**
     * parseConfig rewrites this object's fields in place, and sets a group to null when its
     * section is absent. getAdConfig then returns null for that position.
     */
    @JvmField
    var adConfig: PageConfig = PageConfig()

    /**
     * Only clearExpired replaces a position's Vector here, and it keeps the controllers in the
     * order they were stored.
     */
    @JvmField
    val adCache: MutableMap<AdPosition, Vector<AdController>> = LinkedHashMap()

    /**
     * isOverLimit reads an entry for every AdPosition, so each one needs a record here.
     */
    @JvmField
    val positionStates: MutableMap<AdPosition, AdShowRecord> = LinkedHashMap()

    @JvmField
    var enabled: Boolean = false

    /**
     * Set while an interstitial is on screen: a second show is refused, and a return to the app
     * does not open the loading screen.
     */
    @JvmField
    var isShowing: Boolean = false

    /**
     * A position with no entry reports false. So does one whose controllers all fail isValid(),
     * because the pruning runs first.
     */
    fun hasCache(position: AdPosition): Boolean {
        clearExpired(position)
        return adCache[position]?.let { !it.isEmpty() } ?: false
    }

    /**
     * True when the summed clicks or shows over all positions exceed the global caps, or when this
     * position's own counts exceed its group's caps. Example: with maxShows 10 and 11 shows summed
     * across positions, every position is over the limit.
     */
    fun isOverLimit(position: AdPosition): Boolean {
        val positions = AdPosition.values()
        var totalClicks: Int = 0
        var totalShows: Int = 0
        var targetShows: Int = 0
        var targetClicks: Int = 0
        for (i in positions.indices) {
            val pos = positions[i]
            // A position with no record throws here and ends the whole check.
            val record = positionStates[pos]!!
            totalClicks += record.clickCount
            totalShows += record.showCount
            if (position == pos) {
                targetShows = record.showCount
                targetClicks = record.clickCount
            }
        }
        // The comparisons are strict, so a total equal to a cap still passes. If cNum was missing,
        // maxClicks is 0 and one click anywhere blocks every position.
        if (totalClicks > adConfig.maxClicks || totalShows > adConfig.maxShows) {
            return true
        }
        // A position whose group is absent from the config counts as over the limit.
        val config = getAdConfig(position) ?: return true
        val maxShows = config.maxShows
        val maxClicks = config.maxClicks
        // For the position, maxShows caps its shows and maxClicks its clicks.
        return targetShows > maxShows || targetClicks > maxClicks
    }

    /**
     * Builds a new Vector holding only the controllers whose isValid() is true, in their original
     * order, and puts it in place of the old one. A missing or empty entry is left untouched.
     */
    fun clearExpired(position: AdPosition) {
        val cache = adCache[position]
        if (cache == null || cache.isEmpty()) {
            return
        }
        val valid = Vector<AdController>()
        for (controller in cache) {
            if (controller.isValid()) {
                valid.addElement(controller)
            }
        }
        adCache[position] = valid
    }

    /**
     * Reads the global caps, then six optional sections, each built the same way. A section
     * becomes a group with its own caps and one RankedItem for each adSource entry, in array
     * order. An exception partway through stops parsing: fields written before it keep their new
     * values, and the text is not stored.
     */
    fun parseConfig(info: String) {
        try {
            val json = JSON.parseObject(info)
            // Fastjson's getIntValue gives 0 for a missing key, so an absent sNum or cNum makes
            // that cap 0.
            adConfig.maxShows = json.getIntValue("sNum")
            adConfig.maxClicks = json.getIntValue("cNum")
            val load = json.getJSONObject("load")
            adConfig.loadingGroup = if (load != null) {
                // The section's sNum becomes the group's maxShows (show cap) and its cNum becomes
                // its maxClicks (click cap).
                val group = AdSourceGroup(load.getIntValue("sNum"), load.getIntValue("cNum"))
                val items = mutableListOf<RankedItem>()
                // If a section has no adSource array, arr is null and arr.size throws. That aborts
                // the rest of the parse.
                val arr = load.getJSONArray("adSource")
                for (i in 0 until arr.size) {
                    val item = arr.getJSONObject(i)
                    val rank = item.getInteger("adPriority")
                    val sourceId = item.getString("type")
                    val type = item.getString("adType")
                    val aId = item.getString("aId")
                    val timeout = item.getInteger("timeOut")
                    val source = RankedItem(rank, sourceId, type, aId, timeout)
                    items.add(source)
                }
                group.adSources = items
                group
            } else null
            // The connect, home, mainback, result and unlock sections below repeat the load
            // construction for their own positions.
            val connect = json.getJSONObject("connect")
            adConfig.connectingGroup = if (connect != null) {
                val group = AdSourceGroup(connect.getIntValue("sNum"), connect.getIntValue("cNum"))
                val items = mutableListOf<RankedItem>()
                val arr = connect.getJSONArray("adSource")
                for (i in 0 until arr.size) {
                    val item = arr.getJSONObject(i)
                    val rank = item.getInteger("adPriority")
                    val sourceId = item.getString("type")
                    val type = item.getString("adType")
                    val aId = item.getString("aId")
                    val timeout = item.getInteger("timeOut")
                    val source = RankedItem(rank, sourceId, type, aId, timeout)
                    items.add(source)
                }
                group.adSources = items
                group
            } else null
            val home = json.getJSONObject("home")
            adConfig.homeGroup = if (home != null) {
                val group = AdSourceGroup(home.getIntValue("sNum"), home.getIntValue("cNum"))
                val items = mutableListOf<RankedItem>()
                val arr = home.getJSONArray("adSource")
                for (i in 0 until arr.size) {
                    val item = arr.getJSONObject(i)
                    val rank = item.getInteger("adPriority")
                    val sourceId = item.getString("type")
                    val type = item.getString("adType")
                    val aId = item.getString("aId")
                    val timeout = item.getInteger("timeOut")
                    val source = RankedItem(rank, sourceId, type, aId, timeout)
                    items.add(source)
                }
                group.adSources = items
                group
            } else null
            val mainBack = json.getJSONObject("mainback")
            adConfig.backGroup = if (mainBack != null) {
                val group = AdSourceGroup(mainBack.getIntValue("sNum"), mainBack.getIntValue("cNum"))
                val items = mutableListOf<RankedItem>()
                val arr = mainBack.getJSONArray("adSource")
                for (i in 0 until arr.size) {
                    val item = arr.getJSONObject(i)
                    val rank = item.getInteger("adPriority")
                    val sourceId = item.getString("type")
                    val type = item.getString("adType")
                    val aId = item.getString("aId")
                    val timeout = item.getInteger("timeOut")
                    val source = RankedItem(rank, sourceId, type, aId, timeout)
                    items.add(source)
                }
                group.adSources = items
                group
            } else null
            val result = json.getJSONObject("result")
            adConfig.resultGroup = if (result != null) {
                val group = AdSourceGroup(result.getIntValue("sNum"), result.getIntValue("cNum"))
                val items = mutableListOf<RankedItem>()
                val arr = result.getJSONArray("adSource")
                for (i in 0 until arr.size) {
                    val item = arr.getJSONObject(i)
                    val rank = item.getInteger("adPriority")
                    val sourceId = item.getString("type")
                    val type = item.getString("adType")
                    val aId = item.getString("aId")
                    val timeout = item.getInteger("timeOut")
                    val source = RankedItem(rank, sourceId, type, aId, timeout)
                    items.add(source)
                }
                group.adSources = items
                group
            } else null
            val unlock = json.getJSONObject("unlock")
            adConfig.unlockGroup = if (unlock != null) {
                val group = AdSourceGroup(unlock.getIntValue("sNum"), unlock.getIntValue("cNum"))
                val items = mutableListOf<RankedItem>()
                val arr = unlock.getJSONArray("adSource")
                for (i in 0 until arr.size) {
                    val item = arr.getJSONObject(i)
                    val rank = item.getInteger("adPriority")
                    val sourceId = item.getString("type")
                    val type = item.getString("adType")
                    val aId = item.getString("aId")
                    val timeout = item.getInteger("timeOut")
                    val source = RankedItem(rank, sourceId, type, aId, timeout)
                    items.add(source)
                }
                group.adSources = items
                group
            } else null
            // This is reached only when every section has parsed, so a payload that fails partway
            // is never cached.
            KeyValueStore.putValue("adConfigCache", info)
        } catch (ex: Exception) {
            ex.message.toString()
        }
    }

    /**
     * The limit check runs before the cache check, so a position over its limit reports
     * onOverLimit even when a cached ad is ready. Each early exit calls exactly one callback
     * method, and a null callback just gets no notice.
     */
    fun loadAd(adPosition: AdPosition, callback: AdCallback?) {
        if (isOverLimit(adPosition)) {
            callback?.onOverLimit()
            return
        }
        if (hasCache(adPosition)) {
            callback?.onCacheReady()
            return
        }
        val config = getAdConfig(adPosition)
        if (config == null) {
            callback?.onError("No AdConfig")
            return
        }
        // Loading starts at the first source, index 0.
        AdLoader.loadAd(
            adPosition = adPosition,
            ads = config,
            index = 0,
            callback = callback
        )
    }

    /**
     * Each call returns a new group with the same caps and its own list, so sorting never reorders
     * the list in adConfig. The RankedItem objects in it are the same instances as in adConfig.
     */
    fun getAdConfig(position: AdPosition): AdSourceGroup? {
        val base = when (position) {
            AdPosition.Loading -> adConfig.loadingGroup
            AdPosition.Connecting -> adConfig.connectingGroup
            AdPosition.Home -> adConfig.homeGroup
            AdPosition.Back -> adConfig.backGroup
            AdPosition.Result -> adConfig.resultGroup
            AdPosition.UnLock -> adConfig.unlockGroup
        } ?: return null
        JSON.toJSONString(base).toString()
        val copy = AdSourceGroup(
            base.maxShows,
            base.maxClicks,
            ArrayList<RankedItem>()
        )
        copy.adSources.addAll(base.adSources)
        val sources = copy.adSources
        // The ranks are negated before comparing, so larger ranks sort first. For example, ranks
        // 1, 3, 2 end up as 3, 2, 1.
        if (sources.size > 1) {
            // Highest priority first
            ControllerUtils.sortList(
                sources,
                Comparator { a, b ->
                    ControllerUtils.compareInts(-a.rank, -b.rank)
                }
            )
        }
        return copy
    }

    /**
     * isLoading is a var on each enum constant, and each constant is a single instance, so a
     * change is seen wherever that position is used.
     */
    enum class AdPosition(var isLoading: Boolean = false) {
        Loading,
        Connecting,
        Home,
        Back,
        Result,
        UnLock
    }
}
