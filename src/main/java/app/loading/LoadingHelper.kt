package app.loading

import com.free.vpn.fast.speed.proxy.view.servers.ServersActivity

/**
 * The loading screen fetches the configs and the server list only while they were not fetched
 * in this process yet; the server list's answer is kept in ServersActivity.lastServerJson.
 */
class LoadingHelper {
    fun isReady(): Boolean = ServersActivity.lastServerJson.isNotEmpty()
}
