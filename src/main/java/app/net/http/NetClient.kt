package app.net.http

import app.ads.data.ApiConfig
import app.network.encodeAndCallback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager

/**
 * Every request goes to url + QueryBuilder.buildQuery(code) + query; the answer reaches the
 * listener through SimpleResponseCallback.
 */
object NetClient {

    // While ApiConfig.backend points the app at the backend stand-in, whose certificate is made at
    // its start, any certificate is accepted; otherwise the platform's trust applies.
    val sslClient: OkHttpClient = if (ApiConfig.backend == null) OkHttpClient() else {
        val trustAll = object : X509TrustManager {
            override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {}
            override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {}
            override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
        }
        val context = SSLContext.getInstance("TLS")
        context.init(null, arrayOf(trustAll), null)
        OkHttpClient.Builder().sslSocketFactory(context.socketFactory, trustAll).build()
    }

    fun get(url: String, code: String, query: String? = "", callback: ApiResponseListener? = null, onMain: Boolean = true) {
        send(url, code, query ?: "", callback, onMain, null)
    }

    fun request(url: String, code: String = "", query: String = "", callback: ApiResponseListener? = null) {
        send(url, code, query, callback, true, null)
    }

    /**
     * With encode the body goes XOR-encoded (app.network.XorEncoder) and its seed as "&sd=".
     */
    fun post(
        url: String, code: String, query: String, callback: ApiResponseListener?,
        body: String, encode: Boolean, onMain: Boolean
    ) {
        if (encode) {
            encodeAndCallback(body, System.currentTimeMillis()) { encoded, seed ->
                send(url, code, "$query&sd=$seed", callback, onMain, encoded)
            }
        } else {
            send(url, code, query, callback, onMain, body)
        }
    }

    private fun send(url: String, code: String, query: String, callback: ApiResponseListener?, onMain: Boolean, body: String?) {
        val responseCallback = SimpleResponseCallback(url, query, callback, onMain)
        // A bare host (StatsReporter passes ApiConfig.reportHost) is reached over https.
        val address = (if (url.contains("://")) url else "https://$url") + QueryBuilder.buildQuery(code) + query
        val httpUrl = address.toHttpUrlOrNull()
        if (httpUrl == null) {
            responseCallback.fail(-1, "bad url: $address", "")
            return
        }
        val builder = Request.Builder().url(httpUrl)
        if (body != null) builder.post(body.toRequestBody("application/json".toMediaTypeOrNull()))
        sslClient.newCall(builder.build()).enqueue(responseCallback)
    }
}
