/*
 * Migrates a file data store under its mutex: nothing happens unless the migration asks for it,
 * and any failure is reported as a non-fatal crash.
 */
package app.filedatastore.coroutines

import android.content.Context
import com.vk.push.core.data.repository.IssueKey
import com.vk.push.core.filedatastore.JsonSerializableFileDataStoreImpl
import com.vk.push.core.filedatastore.JsonSerializer
import kotlinx.coroutines.sync.withLock

internal suspend fun <T : JsonSerializer> JsonSerializableFileDataStoreImpl<T>.migrate(context: Context) {
    mutex.withLock {
        if (migration.shouldMigrate(context).not()) return
        val result = migration.migrate(context)
        result.onFailure { exception ->
            crashReporterRepository.nonFatalReport(
                exception,
                IssueKey.FILE_DATA_STORE_MIGRATION_ERROR,
            )
        }
        // A failed result gives null here, so nothing is written; writeUnsafe runs while the mutex
        // is still held.
        result.getOrNull()?.let { writeUnsafe(it) }
    }
}
