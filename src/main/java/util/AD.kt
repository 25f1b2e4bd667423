package util

import app.servers.unlock.info.ServerInfo
import kotlinx.coroutines.Job

object AD {
    fun cancelJob(job: Job) {
        if (job.isActive) {
            job.cancel()
        }
    }

    /**
     * Orders the list by level (ServerInfo's ordering); the sort is stable, so the default entry
     * (level 0) stays first.
     */
    fun prepareServers(list: ArrayList<ServerInfo>) {
        list.sort()
    }
}
