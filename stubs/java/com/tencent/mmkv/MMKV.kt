// Stand-in for MMKV (its native library loads on Android devices only): the same calls, persisted in
// one SharedPreferences file of the app, each value under its own type.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

class MMKV private constructor(private val prefs: SharedPreferences) {
    fun decodeString(key: String, defaultValue: String?): String? = prefs.getString(key, defaultValue)

    fun decodeBool(key: String, defaultValue: Boolean) = prefs.getBoolean(key, defaultValue)

    fun decodeInt(key: String, defaultValue: Int) = prefs.getInt(key, defaultValue)

    fun decodeLong(key: String, defaultValue: Long) = prefs.getLong(key, defaultValue)

    fun decodeFloat(key: String, defaultValue: Float) = prefs.getFloat(key, defaultValue)

    // SharedPreferences has no double: its 64 bits are kept as a long.
    fun decodeDouble(key: String, defaultValue: Double) =
        Double.fromBits(prefs.getLong(key, defaultValue.toRawBits()))

    fun encode(key: String, value: Int) = prefs.edit().putInt(key, value).commit()

    fun encode(key: String, value: Long) = prefs.edit().putLong(key, value).commit()

    fun encode(key: String, value: String?) = prefs.edit().putString(key, value).commit()

    fun encode(key: String, value: Float) = prefs.edit().putFloat(key, value).commit()

    fun encode(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).commit()

    fun encode(key: String, value: Double) = prefs.edit().putLong(key, value.toRawBits()).commit()

    companion object {
        private var defaultInstance: MMKV? = null

        @JvmStatic
        fun initialize(context: Context) {
            defaultInstance = MMKV(context.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE))
        }

        // Null until initialize has run.
        @JvmStatic
        fun defaultMMKV(): MMKV? = defaultInstance
    }
}
