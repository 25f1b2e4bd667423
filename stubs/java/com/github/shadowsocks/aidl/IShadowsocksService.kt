// Stand-in for the VPN engine's service interface: the state, as an ordinal of BaseService.State.
package com.github.shadowsocks.aidl

interface IShadowsocksService {
    val state: Int
}
