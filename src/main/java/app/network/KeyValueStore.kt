/*
 * Typed wrapper over the default MMKV instance. Reads pick the decoder from the runtime type of
 * the default value, and writes pick the encoder from the runtime type of the value.
 */
package app.network

import com.tencent.mmkv.MMKV

object KeyValueStore {
    val mmkv: MMKV? = MMKV.defaultMMKV()

    /**
     * If no MMKV instance exists, or the default has another type, the default comes back
     * unchanged; getValue("userNation", "none") returns "none" when the key is absent.
     */
    fun <T> getValue(key: String, defaultValue: T): T {
        val kv = mmkv
        var result = defaultValue
        if (kv != null) {
            if (defaultValue is String) {
                result = kv.decodeString(key, defaultValue) as T
            } else if (defaultValue is Boolean) {
                result = kv.decodeBool(key, defaultValue) as T
            } else if (defaultValue is Float) {
                result = kv.decodeFloat(key, defaultValue) as T
            } else if (defaultValue is Double) {
                result = kv.decodeDouble(key, defaultValue) as T
            } else if (defaultValue is Int) {
                result = kv.decodeInt(key, defaultValue) as T
            } else if (defaultValue is Long) {
                result = kv.decodeLong(key, defaultValue) as T
            }
        }
        return result
    }

    /**
     * Returns false without writing when the instance is missing or the value is null or of an
     * unsupported type; otherwise it returns the result of encode.
     */
    fun putValue(key: String, value: Any?): Boolean {
        val kv = mmkv
        var success = false
        if (kv != null) {
            when (value) {
                is Int -> success = kv.encode(key, value)
                is Long -> success = kv.encode(key, value)
                is String -> success = kv.encode(key, value)
                is Double -> success = kv.encode(key, value)
                is Float -> success = kv.encode(key, value)
                is Boolean -> success = kv.encode(key, value)
            }
        }
        return success
    }
}
