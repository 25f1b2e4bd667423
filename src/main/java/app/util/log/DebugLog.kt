package app.util.log

import android.util.Log

const val TAG = "DebugLog"

/**
 * Debug output of events and messages: the parts joined into one line of the log.
 */
object DebugLog {
    @JvmStatic
    fun print(vararg parts: Any?) {
        Log.d(TAG, parts.joinToString(""))
    }
}

fun String.logd(tag: String, prefix: String) {
    Log.d(tag, "$prefix $this")
}
