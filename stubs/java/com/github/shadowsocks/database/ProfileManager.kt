// Stand-in for the VPN engine's profile store, kept in memory for the process.
package com.github.shadowsocks.database

object ProfileManager {
    private val profiles = HashMap<Long, Profile>()
    private var nextId = 1L

    @Synchronized
    fun createProfile(profile: Profile): Profile {
        profile.id = nextId++
        profiles[profile.id] = profile
        return profile
    }

    @Synchronized
    fun getProfile(id: Long): Profile? = profiles[id]
}
