// Stand-in for the VPN engine's Core (no tunnel here): the app's storage and package info, and a
// service that only walks through its states, told to every connected ShadowsocksConnection.
package com.github.shadowsocks

import android.app.Application
import android.content.Context
import android.content.pm.PackageInfo
import android.os.Handler
import android.os.Looper
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.database.ProfileManager
import com.github.shadowsocks.preference.DataStore
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.reflect.KClass

// The activity the engine opens to configure it.
class ConfigureLauncher(val activity: KClass<*>)

object Core {
    private const val STEP_MS = 500L

    lateinit var app: Application
    lateinit var configureLauncher: ConfigureLauncher

    // Storage readable before the user unlocks the device (direct boot).
    val deviceStorage: Context by lazy { app.createDeviceProtectedStorageContext() }
    val packageInfo: PackageInfo by lazy { app.packageManager.getPackageInfo(app.packageName, 0) }

    internal var state = BaseService.State.Idle
    internal val callbacks = CopyOnWriteArraySet<ShadowsocksConnection.Callback>()
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    // Connecting, then Connected a moment later, for the profile DataStore.profileId names.
    fun startService() {
        handler.removeCallbacksAndMessages(null)
        val profile = ProfileManager.getProfile(DataStore.profileId)
        if (profile == null) {
            handler.post { changeState(BaseService.State.Stopped, null, "profile not found") }
            return
        }
        handler.post { changeState(BaseService.State.Connecting, profile.name, null) }
        handler.postDelayed({ changeState(BaseService.State.Connected, profile.name, null) }, STEP_MS)
    }

    // Stopping, then Stopped; a service that is not running (a start not yet begun included) has
    // nothing to stop.
    fun stopService() {
        handler.removeCallbacksAndMessages(null)
        if (state == BaseService.State.Idle || state == BaseService.State.Stopped) return
        handler.post { changeState(BaseService.State.Stopping, null, null) }
        handler.postDelayed({ changeState(BaseService.State.Stopped, null, null) }, STEP_MS)
    }

    private fun changeState(newState: BaseService.State, profileName: String?, msg: String?) {
        state = newState
        for (callback in callbacks) callback.stateChanged(newState, profileName, msg)
    }
}
