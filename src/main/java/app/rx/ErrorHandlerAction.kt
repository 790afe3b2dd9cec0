/*
 * Runs one of four deferred actions selected by kind, with first, second and third holding
 * arguments that are cast only when invoke runs. Kinds 0 and 1 deliver an error or a value to an
 * Observer only if the holder's flag can still be set. Kind 2 passes two maps and values from a
 * DataHolder to a static call on g_2. The remaining kinds handle a polling failure.
 */
package app.rx

import app.errors.ServiceException
import listeners.DisposableHolder
import app.messaging.DataHolder
import app.payment.polling.PaymentPollingController
import app.payment.polling.PurchaseStatePoller
import app.state.PollingState
import app.state2.StateUpdate
import com.yandex.metrica.impl.ob.g_2
import com.yandex.metrica.impl.ob.j_2
import java.util.LinkedHashMap
import kotlin.jvm.internal.Lambda

class ErrorHandlerAction(val first: Any?, val second: Any?, val third: Any?, val kind: Int) : Lambda<Unit>(0), () -> Unit {

    /**
     * Reorders the arguments so that the poller is first, the controller second and the error
     * third, and fixes kind 3 to select the last branch.
     */
    constructor(e0: Throwable, k: PurchaseStatePoller, j: PaymentPollingController) : this(k, j, e0, 3)

    override fun invoke() {
        when (kind) {
            0 -> {
                val guard = first as DisposableHolder
                // compareAndSet lets only the first delivery on this holder through, so a later or
                // concurrent one is dropped.
                if (guard.flag.compareAndSet(false, true)) {
                    (second as Observer).onError(third as Throwable)
                }
            }

            1 -> {
                val guard = first as DisposableHolder
                if (guard.flag.compareAndSet(false, true)) {
                    (second as Observer).onSuccess(third)
                }
            }

            2 -> {
                val p0 = g_2.a
                val p1 = first as DataHolder
                val k = p1.queue as String
                val p3 = p1.utilsProvider as j_2
                val p4 = p3.e()
                g_2.a(p0, second as LinkedHashMap<String, Any>, third as Map<String, Any>, k, p4, null, 16)
            }

            else -> {
                val e = third as Throwable
                // Only a ServiceException marks the poller's state as FAILED; any other error
                // still goes to the controller below.
                if (e is ServiceException) {
                    val results = (first as PurchaseStatePoller).stateStore
                    results.update(PollingState.FAILED)
                }
                var j2 = second as PaymentPollingController
                val job = j2.job
                // With no job, the controller handles the error itself; otherwise the job receives
                // a StateUpdate that carries the error and false.
                if (job == null) {
                    j2.handleError(e)
                } else {
                    job.invoke(StateUpdate(e, false))
                }
            }
        }
    }
}
