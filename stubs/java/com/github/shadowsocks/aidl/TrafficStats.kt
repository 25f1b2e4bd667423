// Stand-in for the VPN engine's traffic figures; the app reads none of them (and no tunnel counts any).
package com.github.shadowsocks.aidl

class TrafficStats
