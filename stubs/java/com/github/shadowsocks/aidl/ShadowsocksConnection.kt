// Stand-in for the VPN engine's connection to its service: connect registers the callback with Core
// and hands it a service reporting Core's state; disconnect unregisters it.
package com.github.shadowsocks.aidl

import android.content.Context
import android.os.Handler
import com.github.shadowsocks.Core
import com.github.shadowsocks.bg.BaseService

class ShadowsocksConnection(private val handler: Handler, listenForDeath: Boolean = false) {
    interface Callback {
        fun stateChanged(state: BaseService.State, profileName: String?, msg: String?)
        fun trafficUpdated(profileId: Long, stats: TrafficStats) {}
        fun trafficPersisted(profileId: Long) {}
        fun onServiceConnected(service: IShadowsocksService)
        fun onServiceDisconnected() {}
        fun onBinderDied() {}
    }

    private var callback: Callback? = null
    private var service: IShadowsocksService? = null

    fun connect(context: Context, callback: Callback) {
        disconnect(context)
        this.callback = callback
        Core.callbacks += callback
        val service = object : IShadowsocksService {
            override val state: Int get() = Core.state.ordinal
        }
        this.service = service
        // The binding completes later, on the connection's handler; not if disconnected by then.
        handler.post { if (this.service === service) callback.onServiceConnected(service) }
    }

    fun disconnect(context: Context) {
        callback?.let { Core.callbacks -= it }
        callback = null
        service = null
    }
}
