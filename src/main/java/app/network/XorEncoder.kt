/*
 * XORs a string's bytes with a key derived from the seed, Base64-encodes them without line breaks,
 * and passes the result and the seed to the callback.
 */
package app.network

import android.util.Base64

fun encodeAndCallback(info: String, seed: Long, callback: (String, Long) -> Unit) {
    // For seed 123: 123 % 100 = 23 and 23 * 123 = 2829, so the key bytes are the characters
    // "2829", repeated cyclically.
    val key = seed % 100 * seed
    val bytes = info.toByteArray()
    val keyBytes = key.toString().toByteArray()
    xorBytes(bytes, keyBytes)
    val encoded = Base64.encode(bytes, Base64.NO_WRAP)
    callback(String(encoded, Charsets.UTF_8), seed)
}

fun xorBytes(data: ByteArray, key: ByteArray) {
    for (i in 0 until data.size) {
        data[i] = (data[i].toInt() xor key[i % key.size].toInt()).toByte()
    }
}
