/*
 * Helpers that read device and package details through the application context held by FreeApp.
 */
package app.network

import com.free.vpn.fast.speed.proxy.FreeApp
import java.util.ArrayList

fun getAndroidId(): String {
    return android.provider.Settings.System.getString(
        FreeApp.context.getContentResolver(),
        "android_id"
    )
}

fun getVersionName(): String {
    return FreeApp.context.getPackageManager()
        .getPackageInfo(FreeApp.context.getPackageName(), 0).versionName
}

fun getAppPackageName(): String {
    return FreeApp.context.getPackageName()
}

fun getVersionParts(): ArrayList<String> {

    val split = getVersionName().split(".")
    val ret = ArrayList<String>()
    for (s in split) {
        // Each dot-separated part must parse as an integer and is padded to two digits, so
        // "1.2.10" gives [01, 02, 10]; a non-numeric part throws.
        ret.add(String.format("%02d", s.toInt()))
    }
    return ret
}
