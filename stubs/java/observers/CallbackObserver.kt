// Stand-in for the RuStore billing SDK, which no registry serves: a plain one, with only the members
// that com.e1c.mobile.inappbilling.rustore.InAppPurchaseManagerImpl calls.
package observers

import app.dispatch2.Disposable
import app.rx.Observer
import app.task.ErrorListener
import app.task.ListenerEntry

/** Hands a single's value or error to the callbacks, unless disposed first. */
class CallbackObserver(val onSuccess: ListenerEntry, val onError: ErrorListener) : Observer, Disposable {
    @Volatile
    private var disposed = false
    @Volatile
    private var upstream: Disposable? = null

    override fun onSubscribe(disposable: Disposable) {
        upstream = disposable
        if (disposed) disposable.dispose()
    }

    override fun onSuccess(value: Any?) {
        if (!disposed) onSuccess.onSuccess(value)
    }

    override fun onError(error: Throwable) {
        if (!disposed) onError.onError(error)
    }

    override fun dispose() {
        disposed = true
        upstream?.dispose()
    }
}
