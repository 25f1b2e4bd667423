/*
 * Holds one server entry. isDefault marks the placeholder built with Default_Code. isSame matches
 * entries by name, code and city fields, ignoring the flags and level. compareTo orders by level
 * alone, so an ascending sort puts lower levels first.
 */
package app.servers.unlock.info

import java.io.Serializable
import java.util.Locale

class ServerInfo(
    var name: String = Default_Name,
    var code: String = Default_Code,
    var isFree: Boolean = false,
    var isChoice: Boolean = false,
    var cityCode: String = "",
    var cityName: String = "",
    var isLocked: Boolean = false,
    var level: Int = 0
): Serializable, Comparable<ServerInfo> {

    fun isDefault() = code == Default_Code

    /**
     * The default entry logs as "free". Other codes are lowercased with the default locale, so
     * "US" becomes "us".
     */
    fun getLogCode() = (if (isDefault()) "free" else code).lowercase(Locale.getDefault())

    fun isSame(otherInfo: ServerInfo): Boolean {
        return this.name == otherInfo.name
                && this.code == otherInfo.code
                && this.cityCode == otherInfo.cityCode
                && this.cityName == otherInfo.cityName
    }

    /**
     * Entries with equal levels compare as 0 even when their names or codes differ.
     */
    override fun compareTo(other: ServerInfo): Int {
        if (this.level == other.level) {
            return 0
        }

        return if (this.level > other.level) {
            1
        } else {
            -1
        }
    }

    companion object {
        const val Default_Name = "Fast Server"
        const val Default_Code = "Code Default"
    }
}
