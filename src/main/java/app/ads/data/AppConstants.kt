package app.ads.data

import com.free.vpn.fast.speed.proxy.FreeApp

/**
 * Values shared across the app: the country the backend reports, the advertising id and the IP
 * and state of the server in use.
 */
object AppConstants {
    var countryCode = ""
    var countryName = ""
    var advertisingId = ""
    var limitAdTracking = ""
    var currentIp = ""
    var currentIpState = ""
    var value = ""

    val versionCode: Long
        get() = FreeApp.context.packageManager.getPackageInfo(FreeApp.context.packageName, 0).longVersionCode
}
