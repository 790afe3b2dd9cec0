// Stand-in for the VK push SDK (com.vk.push.core.deviceid.contentprovider), which no registry
// serves: only the members that the program calls. It asks another app's device id provider.
package com.vk.push.core.deviceid.contentprovider

import android.content.Context
import android.net.Uri

class DeviceIdRemoteDataSource(@JvmField val a: Context) {
    /**
     * The device id that the provider at [uri] answers in its virtual column, or null when it
     * answers none (no provider, no row).
     */
    fun load(uri: Uri): String? =
        a.contentResolver.query(uri, arrayOf(DeviceIdUriMatcher.virtualColumnName), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(0) else null
        }
}
