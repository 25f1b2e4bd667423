/*
 * Reads the "io" object of an update response and, when its "vorschlag" value asks for it, stores
 * an update alert in AlertHolder.updateAlert. onComplete runs once per response, whether parsing
 * succeeds, parsing fails or the request errors.
 */
package app.ads.config

import app.ads.data.AlertInfo
import app.net.http.ApiResponseListener
import com.alibaba.fastjson.JSON

/**
 * Aktualisierungskonfig Callback
 */
class UpdateConfigCallback(private val onComplete: () -> Unit) : ApiResponseListener() {
    override fun onSuccess(info: String) {
        try {
            val json = JSON.parseObject(info)
            val updateData = json.getJSONObject("io")
            val suggest = updateData.getIntValue("vorschlag")

            // Only -1 and 1 produce an alert. Any other value, including the 0 that getIntValue
            // returns for a missing key, leaves updateAlert as it was.
            if (suggest == -1 || suggest == 1) {
                val title = updateData.getString("titel")
                val content = updateData.getString("info")
                // For example, -1 yields type 3 and 1 yields type 2, and the button text is always
                // "Update".
                val type = if (suggest == -1) {
                    3
                } else {
                    2
                }
                AlertHolder.updateAlert = AlertInfo(
                    title,
                    content,
                    "Update",
                    type,
                    "",
                    UpdateNoOpAction
                )
            }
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
     * Keine Aktion für Aktualisierung
     */
    private object UpdateNoOpAction : () -> Unit {
        override fun invoke() {
            // Keine Aktion
        }
    }
}
