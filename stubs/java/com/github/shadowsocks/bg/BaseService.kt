// Stand-in for the VPN engine's service states; the app reads them by ordinal, so the order counts.
package com.github.shadowsocks.bg

object BaseService {
    enum class State {
        Idle,
        Connecting,
        Connected,
        Stopping,
        Stopped,
    }
}
