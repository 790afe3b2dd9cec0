package app.task

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

/** Factories for the task executor and the main-thread handler. */
class ThreadProvider(val kind: Int) : Function0<Any> {
    companion object {
        /**
         * BACKGROUND builds a single-thread pool and MAIN builds a handler on the main looper.
         */
        val BACKGROUND = ThreadProvider(0)
        val MAIN = ThreadProvider(1)
    }

    /** Kind 0 creates a single-thread pool, any other kind a handler on the main looper. */
    override fun invoke(): Any =
        if (kind == 0) Executors.newFixedThreadPool(1) else Handler(Looper.getMainLooper())
}
