/*
 * Fills AlertHolder.coloAlert from the "colo" array of a response. It then calls onComplete once
 * per response, on success and on error alike.
 */
package app.ads.config

import app.ads.data.AlertInfo
import app.net.http.ApiResponseListener
import com.alibaba.fastjson.JSON

/**
 * Colo-Konfig Callback
 */
class ColoConfigCallback(private val onComplete: () -> Unit) : ApiResponseListener() {
    override fun onSuccess(info: String) {
        try {
            val json = JSON.parseObject(info)
            val coloArray = json.getJSONArray("colo")
            // Slots 0 to 3 become the title, content, button text and url. A missing key or a
            // short array throws, the exception is swallowed, and coloAlert keeps its old value.
            AlertHolder.coloAlert = AlertInfo(
                coloArray.getString(0),
                coloArray.getString(1),
                coloArray.getString(2),
                1,
                coloArray.getString(3),
                ColoNoOpAction
            )
        } catch (e: Exception) {
            // Fehler beim Parsen ignorieren
        } finally {
            onComplete()
        }
    }

    override fun onError(errorCode: Int, subErrorCode: Int, errorMessage: String, response: String) {
        onComplete()
    }

    /**
     * Keine Aktion für Colo
     */
    private object ColoNoOpAction : () -> Unit {
        override fun invoke() {
            // Keine Aktion
        }
    }
}
