// Stand-in for the VK push SDK (com.vk.push.core.deviceid.contentprovider), which no registry
// serves: only the members that the program calls.
package com.vk.push.core.deviceid.contentprovider

/**
 * The device id provider's names: the column under which it answers the id.
 */
object DeviceIdUriMatcher {
    @JvmStatic
    val virtualColumnName: String = "device_id"
}
