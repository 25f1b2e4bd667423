// Stand-in for the VPN engine's ACL files: rule files live in the context's no-backup directory.
package com.github.shadowsocks.acl

import android.content.Context
import com.github.shadowsocks.Core
import java.io.File

object AclStorage {
    fun getFile(name: String, context: Context = Core.deviceStorage) = File(context.noBackupFilesDir, name)
}
