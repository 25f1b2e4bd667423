/*
 * Holds one Room row: a unique string key plus a byte payload tagged by valueType, which setLong
 * fills and asLong decodes.
 */
package app.keyvalue

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import java.nio.ByteBuffer

@Entity
class KeyValuePair {
  @Ignore
  constructor(key: String) {
    this.key = key
  }

  constructor()

  @PrimaryKey
  var key: String = ""
  var valueType: Int = 0
  var value: ByteArray = ByteArray(0)

  // 3 marks an int value, 4 a long value; anything else has no numeric reading
  val asLong: Long?
    get() = when (valueType) {
      3 -> ByteBuffer.wrap(value).int.toLong()
      4 -> ByteBuffer.wrap(value).long
      else -> null
    }

  fun setLong(longValue: Long): KeyValuePair {
    this.valueType = 4
    // ByteBuffer writes big-endian by default, so asLong reads the 8 bytes back in that same
    // order.
    this.value = ByteBuffer.allocate(8).putLong(longValue).array()
    return this
  }
}
