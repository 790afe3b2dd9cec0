package app.filedatastore.coroutines

import android.content.Context
import com.vk.push.core.data.repository.CrashReporterRepository
import com.vk.push.core.filedatastore.JsonDeserializer
import com.vk.push.core.filedatastore.JsonSerializableFileDataStoreImpl
import com.vk.push.core.filedatastore.JsonSerializer
import com.vk.push.core.filedatastore.migration.Migration
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Property delegate that creates a JsonSerializableFileDataStoreImpl on first access.
 *
 * The store is built with the first context passed in; the same instance is returned afterwards.
 */
internal class FileDataStoreDelegate<T : JsonSerializer>(
    private val fileName: String,
    private val deserializer: JsonDeserializer<T>,
    private val migration: Migration<T>,
    private val crashReporterRepository: CrashReporterRepository,
    private val encrypted: Boolean,
    private val useCache: Boolean,
) : ReadOnlyProperty<Context, JsonSerializableFileDataStoreImpl<T>> {

    /**
     * Volatile so a store written inside the lock is visible to threads reading it on the unlocked
     * fast path.
     */
    @Volatile
    private var cachedStore: JsonSerializableFileDataStoreImpl<T>? = null

    /**
     * thisRef is used only on the first call; later calls return the store built with the first
     * context, whatever context they pass.
     */
    override fun getValue(thisRef: Context, property: KProperty<*>): JsonSerializableFileDataStoreImpl<T> {
        // Double-checked locking, so the store is created only once
        if (cachedStore == null) {
            // Locking on the delegate makes each delegated property own one lock, independent of
            // other delegates.
            synchronized(this) {
                // Second check stops a thread that waited on the lock from building a second store
                // over the same file.
                if (cachedStore == null) {
                    cachedStore = JsonSerializableFileDataStoreImpl(
                        thisRef,
                        fileName,
                        deserializer,
                        migration,
                        crashReporterRepository,
                        encrypted,
                        useCache
                    )
                }
            }
        }
        // Non-null here because the field is only ever set to a store and never cleared.
        return cachedStore!!
    }
}
