/*
 * Builds a hosts preference summary by parsing its text with HostsFile and picking the plural
 * string by entry count, with null text counted as empty, so three entries format the string with
 * 3.
 */
package com.github.shadowsocks.preference

import androidx.preference.EditTextPreference
import androidx.preference.Preference

import com.free.vpn.fast.speed.proxy.R

import app.proxy.net.hosts.HostsFile

object HostsSummaryProvider : Preference.SummaryProvider<EditTextPreference> {
    override fun provideSummary(preference: EditTextPreference): CharSequence {
        val size = HostsFile(preference.text ?: "").entries.size
        return preference.context.resources.getQuantityString(R.plurals.hosts_summary, size, size)
    }
}
