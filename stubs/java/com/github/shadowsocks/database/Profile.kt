// Stand-in for the VPN engine's server profile: the fields the app fills in.
package com.github.shadowsocks.database

class Profile {
    var id = 0L
    var name: String? = ""
    var host = ""
    var remotePort = 0
    var password = ""
    var method = ""
}
