/*
 * Holds device values read once at construction: the OS release, a "Build/"-prefixed build id, the
 * app version code as newUserFlag, and the default locale. LogReporter creates the shared instance
 * lazily.
 */
package app.logdata

import android.os.Build
import android.provider.Settings
import app.ads.data.AppConstants
import com.free.vpn.fast.speed.proxy.FreeApp
import java.util.Locale

class DeviceInfo {
    val osRelease: String

    val buildId: String
    var newUserFlag: Int = AppConstants.versionCode.toInt()
    var locale: Locale = Locale.getDefault()

    init {
        this.buildId = "Build/${Build.ID}"

        osRelease = Build.VERSION.RELEASE

        Settings.System.getString(
            FreeApp.context.getContentResolver(),
            Settings.System.ANDROID_ID
        )

    }

    companion object {
        /**
         * This stays null until LogReporter.buildJson creates it while holding a lock on this
         * companion.
         */
        var instance: DeviceInfo? = null
    }
}
