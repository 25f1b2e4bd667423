package app.servers.unlock.info

object ServerInfoUtils {
    @JvmField
    val unlockedServers = ArrayList<ServerInfo>()

    @JvmStatic
    fun unlockServers(servers: ArrayList<ServerInfo>) {
        // Indices 0 to 2 are always unlocked; later entries unlock only if they match an entry in
        // unlockedServers.
        servers.forEachIndexed { index, info ->
            if (index <= 2) {
                info.isLocked = false
            } else {
                for (unlocked in unlockedServers) {
                    if (info.isSame(unlocked)) {
                        info.isLocked = false
                    }
                }
            }
        }
    }
}
