// Stand-in for the VK push SDK (com.vk.push.core), which no registry serves: only the members that
// the program calls.
package com.vk.push.core

/**
 * Where the device id that VK push apps share comes from.
 */
interface DeviceIdRepository {
    suspend fun getDeviceId(): String?
}
