/*
 * Keeps one ad position's daily show and click counts in KeyValueStore, under the position name
 * plus _saveTime, _sNum or _cNum. Construction restores the counts saved today and otherwise
 * resets them. Each setter writes its value back at once.
 */
package app.ads.frequency

import ads.preload.AdManager
import app.network.KeyValueStore
import java.util.Calendar
import java.util.Date

class AdShowRecord // 认为在一天范围内
    (val adPosition: AdManager.AdPosition) {

    @JvmField
    var saveTime : Long = 0

    /**
     * 当天广告展示次数
     */
    @JvmField
    var showCount: Int = 0

    /**
     * 当天广告点击次数
     */
    @JvmField
    var clickCount: Int = 0

    init {
        // 从本地恢复数据
        saveTime = KeyValueStore.getValue(adPosition.name + "_saveTime", 0L)
        // A saveTime of 0 means nothing was stored, and a time from an earlier day starts a new
        // count. The day check runs only here, so an instance kept past midnight keeps counting.
        if (saveTime != 0L && isSameDay(System.currentTimeMillis(), saveTime)) {
            setSaveTime(saveTime)
            setClickCount(KeyValueStore.getValue(adPosition.name + "_cNum", 0))
            setShowCount(KeyValueStore.getValue(adPosition.name + "_sNum", 0))
        } else {
            setSaveTime(System.currentTimeMillis())
            setClickCount(0)
            setShowCount(0)
        }
    }

    fun setSaveTime(s: Long) {
        this.saveTime = s
        KeyValueStore.putValue(adPosition.name + "_saveTime", saveTime)
    }

    fun setShowCount(sNum: Int) {
        this.showCount = sNum
        KeyValueStore.putValue(adPosition.name + "_sNum", showCount)

    }

    fun setClickCount(num: Int) {
        this.clickCount = num
        KeyValueStore.putValue(adPosition.name + "_cNum", clickCount)
    }

    // Compares era, year and day of year in the default time zone, so 23:59 and 00:01 on
    // consecutive days count as different days.
    fun isSameDay(timep1: Long, timep2: Long): Boolean {
        val calendar1 = Calendar.getInstance()
        calendar1.time = Date(timep1)
        val calendar2 = Calendar.getInstance()
        calendar2.time = Date(timep2)
        return (calendar1.get(Calendar.ERA) == calendar2.get(Calendar.ERA)
                && calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
                && calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR))
    }
}
