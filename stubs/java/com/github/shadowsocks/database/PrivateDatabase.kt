// Stand-in for the VPN engine's private database: the key-value table the settings store needs, in
// the device storage where the app moves "config.db".
package com.github.shadowsocks.database

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.keyvalue.KeyValuePair
import app.keyvalue.KeyValuePairDao
import com.github.shadowsocks.Core

@Database(entities = [KeyValuePair::class], version = 1, exportSchema = false)
abstract class PrivateDatabase : RoomDatabase() {
    abstract fun keyValuePairDao(): KeyValuePairDao

    companion object {
        private val instance by lazy {
            Room.databaseBuilder(Core.deviceStorage, PrivateDatabase::class.java, "config.db")
                .allowMainThreadQueries()
                .build()
        }

        val kvPairDao: KeyValuePairDao
            get() = instance.keyValuePairDao()
    }
}
