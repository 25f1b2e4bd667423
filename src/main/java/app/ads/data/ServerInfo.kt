/*
 * Describes one server's connection and location fields, read from JSON through the annotated
 * names, plus a score used for ordering. equals and hashCode cover the seven fields but not score,
 * while compareTo looks only at score, so two different servers with equal scores compare as 0.
 */
package app.ads.data

import com.alibaba.fastjson.annotation.JSONField

/**
 * Server-Info-Klasse
 */
class ServerInfo(
    /**
     * Server-IP
     */
    @JSONField(name = "ip") var ip: String,

    /**
     * Server-Port
     */
    @JSONField(name = "port") var port: Int,

    /**
     * Server-Passwort
     */
    @JSONField(name = "pwt") var password: String,
    @JSONField(name = "enc") var encryption: String,

    /**
     * Server-Stadtname
     */
    @JSONField(name = "stadt_n") var city: String,

    /**
     * Server-Landname
     */
    @JSONField(name = "land_n") var country: String,

    /**
     * Server-Landcode
     */
    @JSONField(name = "land_c") var countryCode: String
) : Comparable<ServerInfo> {
    /**
     * 服务器信息的评分，用于排序
     */
    var score = 99999

    /**
     * No-argument form with empty strings and port 0, for code that creates the object before
     * setting its fields.
     */
    constructor() : this("", 0, "", "", "", "", "")

    /**
     * Orders by ascending score: a server scored 85 sorts before one scored 120, and the default
     * 99999 sorts after any lower score.
     */
    override fun compareTo(other: ServerInfo): Int {
        return if (this.score == other.score) {
            0
        } else if (this.score > other.score) {
            1
        } else {
            -1
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ServerInfo) return false
        return this.ip == other.ip &&
                this.port == other.port &&
                this.password == other.password &&
                this.encryption == other.encryption &&
                this.city == other.city &&
                this.country == other.country &&
                this.countryCode == other.countryCode
    }

    override fun hashCode(): Int {
        var hash = ip.hashCode()
        // Combines the same fields that equals compares, using a multiplier of 31, so equal
        // objects share a hash.
        hash = 31 * hash + port.hashCode()
        hash = 31 * hash + password.hashCode()
        hash = 31 * hash + encryption.hashCode()
        hash = 31 * hash + city.hashCode()
        hash = 31 * hash + country.hashCode()
        hash = 31 * hash + countryCode.hashCode()
        return hash
    }

    override fun toString(): String {
        return "SSInfo(ip=$ip, port=$port, pwt=$password, enc=$encryption, stadt_n=$city, land_n=$country, land_c=$countryCode)"
    }
}
