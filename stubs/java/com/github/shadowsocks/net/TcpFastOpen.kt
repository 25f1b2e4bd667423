// Stand-in for the VPN engine's TCP Fast Open switch: it reads the kernel setting; switching it on
// needs root, which this stand-in does not ask for.
package com.github.shadowsocks.net

import java.io.File

object TcpFastOpen {
    // Bit 1 of net.ipv4.tcp_fastopen turns it on for outgoing connections.
    val sendEnabled: Boolean
        get() {
            val file = File("/proc/sys/net/ipv4/tcp_fastopen")
            return file.canRead() && ((file.readText().trim().toIntOrNull() ?: 0) and 1) != 0
        }

    fun enable() {
    }
}
