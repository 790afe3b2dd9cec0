/*
 * Lets at most one terminal event reach the wrapped Observer, whichever of fail, succeed or
 * dispose runs first on any thread. A path proceeds only if it flips disposed from false to true,
 * and it then runs onDispose, if set, before notifying.
 */
package app.rx

import app.dispatch2.Disposable
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * Потокобезопасная обёртка одного [Observer].
 */
class EmitterGuard(
    val downstream: Observer,
) : Disposable {

    val disposed = AtomicBoolean(false)
    val onDispose = AtomicReference<(() -> Unit)?>(null)

    fun fail(error: Throwable) {
        if (disposed.compareAndSet(false, true)) {
            onDispose.get()?.invoke()
            downstream.onError(error)
        }
    }

    fun succeed(value: Any?) {
        if (disposed.compareAndSet(false, true)) {
            onDispose.get()?.invoke()
            downstream.onSuccess(value)
        }
    }

    override fun dispose() {
        // Disposing first suppresses any later succeed or fail, and downstream is not notified.
        if (disposed.compareAndSet(false, true)) onDispose.get()?.invoke()
    }

}
