// Stand-in for the RuStore billing SDK, which no registry serves: a plain one, with only the members
// that com.e1c.mobile.inappbilling.rustore.InAppPurchaseManagerImpl calls.
// The bridges between a single and the task that the manager waits on.
package bridges

import app.task.CompletionListener
import app.task.DeferredResolver
import app.task.ErrorListener
import app.task.ListenerEntry
import observers.CallbackObserver

/** Completes the task with the value (kind 0) or the error (kind 1) it is handed. */
class TaskCallbackAdapter(val completer: DeferredResolver, val kind: Int) : ListenerEntry, ErrorListener {
    override fun onSuccess(value: Any?) = completer.complete(value)

    override fun onError(error: Throwable) = completer.completeExceptionally(error)
}

/** Disposes the observer once the task is done. */
class ObserverDisposer(val observer: CallbackObserver, val kind: Int) : CompletionListener {
    override fun onComplete(error: Throwable?) = observer.dispose()
}
