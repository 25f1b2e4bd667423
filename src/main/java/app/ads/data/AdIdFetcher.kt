/*
 * Looks up the advertising id and the limit-tracking flag ("1" or "0") and stores them in
 * AppConstants. An exception from the lookup is swallowed and leaves both unchanged.
 */
package app.ads.data

import com.free.vpn.fast.speed.proxy.FreeApp
import com.google.android.gms.ads.identifier.AdvertisingIdClient

/**
 * AD-ID abrufen
 */
object AdIdFetcher : Runnable {
    override fun run() {
        try {
            // The lookup blocks, and the library refuses calls made from the main thread.
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(FreeApp.context)
            AppConstants.advertisingId = adInfo.id
            AppConstants.limitAdTracking = if (adInfo.isLimitAdTrackingEnabled) "1" else "0"
        } catch (e: Exception) {
            e.message.toString()
        }
    }
}
