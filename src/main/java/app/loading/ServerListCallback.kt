/*
 * A listener for the server-list request. On success it hands the raw response to
 * ServersActivity.setServerData. On either outcome it runs the given callback, so the caller moves
 * on after an error as well.
 */
package app.loading

import app.net.http.ApiResponseListener
import com.free.vpn.fast.speed.proxy.view.servers.ServersActivity

class ServerListCallback(private val callback: () -> Unit) : ApiResponseListener() {
    override fun onError(code: Int, subCode: Int, message: String, data: String) {
        callback()
    }

    override fun onSuccess(info: String) {
        ServersActivity.setServerData(info)
        callback()
    }
}
