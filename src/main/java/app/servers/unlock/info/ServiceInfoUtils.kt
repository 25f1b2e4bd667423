package app.servers.unlock.info

object ServiceInfoUtils {
    @JvmField
    val serverInfos = ArrayList<ServerInfo>()

    @JvmStatic
    fun unlockServers(curServiceInfos: ArrayList<ServerInfo>) {
        // Indices 0 to 2 are always unlocked; later entries unlock only if they match an entry in
        // serverInfos.
        curServiceInfos.forEachIndexed { index, info ->
            if (index <= 2) {
                info.isLocked = false
            } else {
                for (ser in serverInfos) {
                    if (info.isSame(ser)) {
                        info.isLocked = false
                    }
                }
            }
        }
    }
}
