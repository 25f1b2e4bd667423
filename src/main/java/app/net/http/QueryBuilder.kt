package app.net.http

/**
 * The query every request carries. FreeApp fills the fields at start.
 */
object QueryBuilder {
    var versionName = ""
    var buildName = ""
    var channelName = ""
    var deviceId = ""
    var versionParts = ArrayList<String>()

    // For example "?c=05&v=1.0.0&p=com.free.vpn.fast.speed.proxy&ch=<uuid>&d=<android_id>".
    fun buildQuery(code: String): String {
        return "?c=$code&v=$versionName&p=$buildName&ch=$channelName&d=$deviceId"
    }
}
