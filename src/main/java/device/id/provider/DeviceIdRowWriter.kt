/*
 * Appends a single row to the given MatrixCursor under the DeviceIdUriMatcher virtual column,
 * holding the deviceId read from the repository.
 */
package device.id.provider

import android.database.MatrixCursor
import com.vk.push.core.DeviceIdRepository
import com.vk.push.core.deviceid.contentprovider.DeviceIdUriMatcher

/**
 * Добавляет в [MatrixCursor] строку со значением deviceId.
 */
class DeviceIdRowWriter(
    private val cursor: MatrixCursor,
    private val repository: DeviceIdRepository
) {
    /**
     * Suspends until the repository returns the id, and every call adds one more row.
     */
    suspend fun write() = cursor
        .newRow()
        .add(DeviceIdUriMatcher.virtualColumnName, repository.getDeviceId())
}
