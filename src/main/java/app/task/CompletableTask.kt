package app.task

import app.payments.CountDownRunnable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor

/**
 * Holds a single result and hands it to callbacks registered before or after it is set.
 */
class CompletableTask {
    /**
     * Volatile lets awaitResult read the result without holding the lock.
     */
    @Volatile
    var result: Result<Any?>? = null

    val successListeners = ArrayList<ListenerRegistry>()
    val failureListeners = ArrayList<ExecutorCallback>()

    companion object {
        /** Runs [callback] on [executor], or on the main thread when [executor] is null. */
        fun dispatch(executor: Executor?, callback: () -> Unit) {
            if (executor != null) {
                executor.execute { callback() }
            } else {
                ExecutorHolder.mainHandler.post { callback() }
            }
        }
    }

    fun addListener(callback: CompletionListener, executor: Executor?) {
        synchronized(this) {
            // The result is read under the lock, so a listener is either queued or dispatched,
            // never missed or called twice.
            val r = result
            if (r == null) {
                failureListeners.add(ExecutorCallback(callback, executor))
            } else {
                // An executor listener receives null on success and the error on failure.
                dispatch(executor) {
                    callback.onComplete(r.exceptionOrNull())
                }
            }
        }
    }

    /**
     * Register success/failure callbacks; if already completed, dispatch immediately on the main thread.
     */
    fun addResultCallbacks(
        successCallback: ListenerEntry?,
        failureCallback: ErrorListener?,
    ) {
        synchronized(this) {
            val r = result
            if (r == null) {
                successListeners.add(ListenerRegistry(successCallback, failureCallback))
            } else {
                val success = r.getOrNull()
                val failure = r.exceptionOrNull()
                // A success value of null reaches the success callback here, as complete(null)
                // on a pending task does.
                if (r.isSuccess && successCallback != null) {
                    dispatch(null) { successCallback.onSuccess(success) }
                }
                if (failure != null && failureCallback != null) {
                    dispatch(null) { failureCallback.onError(failure) }
                }
            }
        }
    }

    /** Blocks until a result is set, then returns its value or throws its error. */
    fun awaitResult(): Any? {
        val latch = CountDownLatch(1)
        // An already set result skips the listener and returns at once.
        if (result != null) {
            latch.countDown()
        } else {
            // The listener counts the latch down on the background executor once the task
            // completes.
            addListener(CountDownRunnable(24, latch), ExecutorHolder.executorService)
        }
        latch.await()
        return requireNotNull(result).getOrThrow()
    }
}
