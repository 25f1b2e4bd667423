/*
 * Sends a fixed set of user properties to Firebase Analytics. Location strings come from the
 * mutable fields and KeyValueStore, and a retention bucket comes from the days since first launch.
 * Callers fill the fields, then call reportUserProperties. getUserState gives a value that both
 * the ip_state fallback and the user_state property use.
 */
package app.analytics

import app.network.KeyValueStore
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

object AnalyticsReporter {
    @JvmField
    var joinState = "nostate"
    @JvmField
    var joinIp = "noip"
    @JvmField
    var adsGetIp = ""
    @JvmField
    var adsGetState = ""
    @JvmField
    var ipState = ""
    /**
     * Must be assigned before reportUserProperties runs, or the first setUserProperty call throws.
     */
    lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * The stored value wins. When it is empty, the default locale's country is saved, so later
     * locale changes do not change the result. An empty country is stored as empty and looked up
     * again on the next call.
     */
    fun getUserState(): String {
        val keyValueStore = KeyValueStore
        var userState = keyValueStore.getValue("user_state", "")
        if (userState.isEmpty()) {
            userState = Locale.getDefault().country
            keyValueStore.putValue("user_state", userState)
        }

        return userState
    }

    fun reportUserProperties() {
        val keyValueStore = KeyValueStore
        // Falls back from ipState to the saved ip_state, then to the user state; only a saved
        // ip_state is cached back.
        var ip = ipState
        if (ip.isEmpty()) {
            ip = keyValueStore.getValue("ip_state", "")
            if (ip.isEmpty()) {
                ip = getUserState()
            } else {
                ipState = ip
            }
        }
        firebaseAnalytics.setUserProperty("ip_state", ip)
        val userState = getUserState()
        firebaseAnalytics.setUserProperty("user_state", userState)
        firebaseAnalytics.setUserProperty("join_state", joinState)
        firebaseAnalytics.setUserProperty("join_ip", joinIp)
        firebaseAnalytics.setUserProperty("ads_get_ip", adsGetIp)
        firebaseAnalytics.setUserProperty("ads_get_state", adsGetState)

        // With no stored first launch time this defaults to now, so keepTime is 0 and the key is
        // "q0". This method does not store that default.
        val firstLaunchTime = keyValueStore.getValue("firstLaunchTime", System.currentTimeMillis())
        val c = Calendar.getInstance()
        c.time = Date(firstLaunchTime)
        c.apply {
            set(Calendar.MILLISECOND, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
        }
        var curDate = Date()
        val startTime = c.time.time
        c.time = curDate
        c.apply {
            set(Calendar.MILLISECOND, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
        }
        curDate = c.time
        // Both times are cut to local midnight, so this counts calendar days: launch at 23:00, now
        // 01:00 next day gives 1. Rounding keeps a day of 23 or 25 hours (daylight saving) a day.
        val keepTime = ((((curDate.time - startTime) / 1000) / 60) / 60 / 24.0).roundToInt()
        // Days 0 to 6 each get their own key, q0 to q6. Weekly ranges then give q7 to q9, days 28
        // to 60 give q10, and after that each 30 days adds one: 61 to 90 gives q11 and 91 gives
        // q12.
        val keepKey = when {
            keepTime < 7 -> "q$keepTime"
            7 <= keepTime && 13 >= keepTime -> "q7"
            14 <= keepTime && 20 >= keepTime -> "q8"
            21 <= keepTime && 27 >= keepTime -> "q9"
            28 <= keepTime && 60 >= keepTime -> "q10"
            else -> {
                "q${11 + (keepTime - 61) / 30}"
            }
        }
        firebaseAnalytics.setUserProperty("keepTime", keepKey)
    }
}
