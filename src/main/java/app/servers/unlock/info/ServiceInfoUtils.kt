package app.servers.unlock.info

object ServiceInfoUtils {
    @JvmField
    val serverInfos = ArrayList<ServerInfo>()

    @JvmStatic
    fun unlockServers(servers: ArrayList<ServerInfo>) {
        // Indices 0 to 2 are always unlocked; later entries unlock only if they match an entry in
        // serverInfos.
        servers.forEachIndexed { index, info ->
            if (index <= 2) {
                info.isLocked = false
            } else {
                for (unlocked in serverInfos) {
                    if (info.isSame(unlocked)) {
                        info.isLocked = false
                    }
                }
            }
        }
    }
}
