/*
 * A Kotlin lazy delegate is synchronized by default, so each one is made once even when two
 * threads read it first.
 */
package app.task

import android.os.Handler
import java.util.concurrent.ExecutorService

/**
 * The threads that [CompletableTask] hands its results on: the main thread's handler and one
 * background thread, each made on first use.
 */
object ExecutorHolder {
    val mainHandler: Handler by lazy { ThreadProvider.MAIN.invoke() as Handler }

    val executorService: ExecutorService by lazy { ThreadProvider.BACKGROUND.invoke() as ExecutorService }
}
