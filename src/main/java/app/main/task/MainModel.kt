/*
 * Measures each server's latency by running the system ping command concurrently, stores the
 * parsed average as its score, then sorts the list and invokes the callback. One child coroutine
 * per server runs on the Default dispatcher. withContext returns only after every child finishes,
 * so the sort and the callback see all scores.
 */
package app.main.task

import android.text.TextUtils
import app.ads.data.ServerInfo
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

class MainModel {
    /**
     * Holds whatever string updateSource last received and starts empty.
     */
    var source = ""

    fun updateSource(from: String) {
        source = from
    }

    // pings every server in parallel and stores the average round-trip time as its score
    suspend fun pingConfigArr(
        configInfos: MutableList<ServerInfo>,
        timeOut: Int,
        callback: () -> Unit
    ) {
        withContext(Dispatchers.Default) {
            for (i in configInfos.indices) {
                launch {
                    val ping = async {
                        // The block runs synchronously on the worker thread, so the blocking
                        // process start and output reads happen here, and it resumes with either
                        // the parsed average or 99999.
                        suspendCancellableCoroutine<Int> {
                            val ip = configInfos[i].ip
                            // three pings, stopping after timeOut seconds
                            val process = Runtime.getRuntime()
                                .exec(arrayOf("ping", "-c", "3", "-w", timeOut.toString(), ip))
                            val bufferedReader =
                                BufferedReader(
                                    InputStreamReader(
                                        process.inputStream
                                    )
                                )
                            var line = bufferedReader.readLine()
                            var avg = ""
                            while (line != null) {
                                if (line.contains("avg")) {
                                    // For a summary such as "rtt min/avg/max/mdev =
                                    // 12.345/23.456/34.567/1.2 ms", searching from index 20 finds
                                    // the slash at 29 after the minimum, and the text up to the
                                    // next dot is "23".
                                    val first = line.indexOf("/", 20)
                                    avg = line.substring(
                                        first + 1,
                                        line.indexOf(".", first)
                                    )
                                }
                                line = bufferedReader.readLine()
                            }
                            bufferedReader.close()
                            process.destroy()
                            // Empty or non-numeric text, such as when no summary line was printed,
                            // scores 99999.
                            if (avg.isNotEmpty() && TextUtils.isDigitsOnly(avg)) {// unreachable servers get 99999
                                it.resume(avg.toInt())
                            } else {
                                it.resume(99999)
                            }
                        }
                    }
                    configInfos[i].score = ping.await()
                }
            }
        }
        // The order comes from ServerInfo's own Comparable implementation and is applied only
        // after all scores are written.
        configInfos.sort()
        for (serverInfo in configInfos) {
            val ip = serverInfo.ip
        }
        callback()
    }

}
