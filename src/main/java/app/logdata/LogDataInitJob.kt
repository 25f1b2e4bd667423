/*
 * Reads the advertising id and the limit-ad-tracking flag into LogData's companion, storing the
 * flag as "1" or "0", then runs the callback.
 */
package app.logdata

import com.free.vpn.fast.speed.proxy.FreeApp
import com.google.android.gms.ads.identifier.AdvertisingIdClient

fun initLogData(callback: () -> Unit) {
    try {
        // AdvertisingIdClient.getAdvertisingIdInfo blocks and throws if called on the main thread.
        val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(FreeApp.context)
        LogData.Companion.advertisingId = adInfo.id
        LogData.Companion.limitAdTracking = if (adInfo.isLimitAdTrackingEnabled) "1" else "0"
        callback()

    } catch (e: Exception) {
        // Any exception, including one thrown by the callback, is caught here and not rethrown. If
        // the lookup fails, the callback never runs.
        e.message.toString()
    }
}
