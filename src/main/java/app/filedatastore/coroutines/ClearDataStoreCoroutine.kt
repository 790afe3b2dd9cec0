package app.filedatastore.coroutines

import com.vk.push.core.filedatastore.JsonSerializableFileDataStoreImpl

/**
 * Exposes the store's suspending clear() under this package; it does not recurse.
 */
internal suspend fun JsonSerializableFileDataStoreImpl<*>.clear() {
    // Resolves to the store's own suspending clear()
    clear()
}
