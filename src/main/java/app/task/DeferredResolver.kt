/*
 * Every write to the result happens under the task's own lock, which CompletableTask also takes
 * when it registers callbacks. A callback is therefore either queued before completion and called
 * here, or dispatched directly by CompletableTask afterwards. It is never missed.
 */
package app.task

/**
 * Sets the result of [task] once and notifies its listeners; later calls do nothing.
 */
class DeferredResolver (val task: CompletableTask) {
    fun completeExceptionally(error: Throwable) {
        val t = task
        synchronized(t) {
            if (t.result == null) {
                t.result = Result.failure(error)
                // Entries from addResultCallbacks get only their failure callback, always on the
                // main thread, because dispatch receives a null executor.
                t.successListeners.forEach { entry ->
                    entry.failureCallback?.let { callback ->
                        CompletableTask.dispatch(null) { callback.onError(error) }
                    }
                }
                // Entries from addListener run on their own executor and receive the error, while
                // complete passes them null.
                t.failureListeners.forEach { entry ->
                    CompletableTask.dispatch(entry.executor) { entry.callback.onComplete(error) }
                }
            }
        }
    }

    fun complete(value: Any?) {
        val t = task
        synchronized(t) {
            if (t.result == null) {
                t.result = Result.success(value)
                t.successListeners.forEach { entry ->
                    entry.successCallback?.let { callback ->
                        CompletableTask.dispatch(null) { callback.onSuccess(value) }
                    }
                }
                t.failureListeners.forEach { entry ->
                    CompletableTask.dispatch(entry.executor) { entry.callback.onComplete(null) }
                }
            }
        }
    }
}
