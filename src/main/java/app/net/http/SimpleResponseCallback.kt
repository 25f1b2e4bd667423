package app.net.http

import android.os.Handler
import android.os.Looper
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * Hands the answer of url + query to the listener, on the main thread unless onMain is false. A
 * non-2xx status, or an answer like {"code": 11122, "msg": "..."}, goes to onError with that code.
 */
class SimpleResponseCallback(
    val url: String,
    val query: String,
    private val listener: ApiResponseListener?,
    private val onMain: Boolean = true
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        fail(-1, "$url$query: ${e.message}", "")
    }

    override fun onResponse(call: Call, response: Response) {
        val text = response.use { it.body?.string() ?: "" }
        // Answers the app reads are arrays or objects without "code"; only error answers carry it.
        val answer = try { JSON.parse(text) as? JSONObject } catch (e: Exception) { null }
        if (!response.isSuccessful) {
            fail(response.code, response.message, text)
        } else if (answer != null && answer.containsKey("code")) {
            fail(answer.getIntValue("code"), answer.getString("msg") ?: "", text)
        } else {
            deliver { listener?.onSuccess(text) }
        }
    }

    fun fail(code: Int, message: String, data: String) {
        deliver { listener?.onError(code, code, message, data) }
    }

    private fun deliver(action: () -> Unit) {
        if (listener == null) return
        if (onMain) Handler(Looper.getMainLooper()).post(action) else action()
    }
}
