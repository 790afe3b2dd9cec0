/*
 * Fetches a deviceId for one fixed Uri from a remote data source and passes the nullable result
 * straight through.
 */
package device.id.provider

import android.net.Uri
import com.vk.push.core.deviceid.contentprovider.DeviceIdRemoteDataSource
import kotlinx.coroutines.runInterruptible

/**
 * Загрузчик удалённого deviceId через [uri].
 */
internal class RemoteDeviceIdLoader(
    private val remoteDataSource: DeviceIdRemoteDataSource,
    private val uri: Uri
) {
    suspend fun load(): String? {
        // runInterruptible interrupts the thread of this blocking load when the coroutine is
        // cancelled.
        return runInterruptible {
            remoteDataSource.load(uri)
        }
    }
}
