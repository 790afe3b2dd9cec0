/*
 * Drops the store's in-memory copy and overwrites the file under the mutex, returning whether that
 * write succeeded.
 */
package app.filedatastore.coroutines

import com.vk.push.core.filedatastore.JsonSerializableFileDataStoreImpl
import kotlinx.coroutines.sync.withLock

internal suspend fun JsonSerializableFileDataStoreImpl<*>.reset(): Boolean {
    return mutex.withLock {
        this.cachedData = null
        fileDataSource.setData("").isSuccess
    }
}
