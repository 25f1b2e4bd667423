/*
 * Posts a JSON body to the fallback domain, with the device's Android ID and model added as query
 * parameters, and hands the reply to a SimpleResponseCallback that wraps the optional listener.
 */
package app.network

import app.ads.data.ApiConfig
import app.net.http.NetClient
import app.net.http.SimpleResponseCallback
import app.net.http.ApiResponseListener
import com.free.vpn.fast.speed.proxy.FreeApp
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

object ApiClient {
    fun sendRequest(body: String, listener: ApiResponseListener? = null) {
        // The query suffix is built again on each call from the current Android ID and model, with
        // the values joined as they are.
        val endUrl =
            "?satu=" + android.provider.Settings.System.getString(
                FreeApp.context.contentResolver,
                "android_id"
            ) + "&cupf=" + android.os.Build.MODEL
        System.currentTimeMillis()
        val request = Request.Builder()
            .url(ApiConfig.fallbackDomain + endUrl)
            .post(body.toRequestBody("application/json".toMediaTypeOrNull()))
            .build()
        val call: Call = NetClient.sslClient.newCall(request)
        // The callback gets the same domain and query suffix that built the request URL.
        val callback = SimpleResponseCallback(ApiConfig.fallbackDomain, endUrl, listener)
        // The call is enqueued, so this returns before any response arrives; the listener gets the
        // result on the main thread.
        call.enqueue(callback)
    }
}
