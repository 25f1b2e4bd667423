// Stand-in for the VPN engine's direct-boot helper, which copies the active profile to device storage
// for a service started before unlock; this engine starts no service then, so there is nothing to copy.
package com.github.shadowsocks.utils

object DirectBootHelper {
    fun update() {
    }
}
