// Stand-in for the VPN engine's settings: the store keeps its values in the project's KeyValuePair
// table and tells the registered listeners of each write.
package com.github.shadowsocks.preference

import androidx.preference.PreferenceDataStore
import app.keyvalue.KeyValuePair
import com.github.shadowsocks.database.PrivateDatabase
import java.util.concurrent.CopyOnWriteArraySet

object DataStore {
    private val listeners = CopyOnWriteArraySet<OnPreferenceDataStoreChangeListener>()

    val store: PreferenceDataStore = object : PreferenceDataStore() {
        override fun getLong(key: String, defValue: Long) =
            PrivateDatabase.kvPairDao.findByKey(key)?.asLong ?: defValue

        override fun putLong(key: String, value: Long) {
            PrivateDatabase.kvPairDao.insert(KeyValuePair(key).setLong(value))
            for (listener in listeners) listener.onPreferenceDataStoreChanged(this, key)
        }
    }

    var profileId: Long
        get() = store.getLong("profileId", 0)
        set(value) = store.putLong("profileId", value)

    // Off, as the engine ships; nothing in the app turns them on.
    var directBootAware = false
    var tcpFastOpen = false

    fun registerChangeListener(listener: OnPreferenceDataStoreChangeListener) {
        listeners += listener
    }

    fun unregisterChangeListener(listener: OnPreferenceDataStoreChangeListener) {
        listeners -= listener
    }
}
