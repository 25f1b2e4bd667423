/*
 * Runs a heartbeat service that reports to ApiConfig.reportHost. On creation a background thread
 * reads the advertising ID once, then sends an "on" report every 60 seconds until stopped, and
 * destruction sends a final "off" report. buildParams assembles the query string from the package
 * name, version, Android ID, advertising ID, on flag and timestamp.
 */
package com.free.vpn.fast.speed.proxy.widget

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.provider.Settings

import app.ads.data.ApiConfig
import app.net.http.NetClient
import com.free.vpn.fast.speed.proxy.FreeApp
import com.google.android.gms.ads.identifier.AdvertisingIdClient

class BeatService : Service() {
    /**
     * Volatile so the flag set in onDestroy on the main thread is seen by the worker loop, which
     * exits only after its current sleep ends.
     */
    @Volatile
    var stopped = false
    var advertisingId = ""

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    fun buildParams(isOn: Boolean): String {
        return "&package=" + FreeApp.context.packageName + "&version=" + FreeApp.context.packageManager.getPackageInfo(FreeApp.context.packageName, 0).versionName + "&devNo=" + Settings.System.getString(
            FreeApp.context.contentResolver, Settings.Secure.ANDROID_ID
        ) + "&gId=" + advertisingId + "&on=" + (if (isOn) "1" else "0") + "&ts=" + System.currentTimeMillis()
    }

    override fun onCreate() {
        super.onCreate()
        Thread {
            try {
                advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(FreeApp.context).id
            } catch (e: Exception) {
                // advertising id stays empty when it cannot be read
            }

            while (!stopped) {
                val params = buildParams(true)
                NetClient.get("https://" + ApiConfig.reportHost + "/uf_tell/", params, null, null, false)
                Thread.sleep(60 * 1000L)
            }

        }.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        stopped = true
        val params = buildParams(false)
        NetClient.get("https://" + ApiConfig.reportHost + "/uf_tell/", params, null, null, false)
    }
}
