package app.mainthread

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.asCoroutineDispatcher

/**
 * Holds factories for handlers on a given looper whose messages skip synchronization barriers
 * where the platform allows it.
 */
object AsyncHandlers {

    @Volatile
    private var choreographer: Choreographer? = null

    init {
        // Built eagerly on the main looper; a failure to create it is ignored
        runCatching { createHandler(Looper.getMainLooper()).asCoroutineDispatcher() }.getOrNull()
    }

    /**
     * Creates a handler whose messages are asynchronous. Falls back to a plain
     * handler when the hidden asynchronous constructor is not available.
     */
    @JvmStatic
    fun createHandler(looper: Looper): Handler {
        // From API 28 the async factory is public; it is still looked up by reflection, so a
        // missing method throws rather than falling back.
        return if (Build.VERSION.SDK_INT >= 28) {
            Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                .invoke(null, looper) as Handler
        } else {
            try {
                // Before API 28 the three-argument constructor is hidden; the true argument marks
                // messages asynchronous.
                Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.java
                ).newInstance(looper, null, true)
            } catch (e: NoSuchMethodException) {
                // Without the hidden constructor messages are ordinary and wait behind barriers.
                Handler(looper)
            }
        }
    }
}
