/*
 * Room data access for KeyValuePair rows; insert overwrites any row with the same key, and delete
 * returns the number of removed rows, zero or one.
 */
package app.keyvalue

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface KeyValuePairDao {
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  fun insert(keyValuePair: KeyValuePair): Long

  @Query("SELECT * FROM `KeyValuePair` WHERE `key` = :key")
  fun findByKey(key: String): KeyValuePair?

  @Query("DELETE FROM `KeyValuePair` WHERE `key` = :key")
  fun delete(key: String): Int
}
