/*
 * When invoked, wraps the held payload in a fresh PaymentStatusState and hands it to the owner's
 * delayProvider, whichever kind was given.
 */
package app.payment.polling

import app.payment.PaymentStatusPayload
import app.state2.PaymentStatusState

class ResultDispatcher(
    @JvmField val owner: PurchaseStatePoller,
    @JvmField val payload: PaymentStatusPayload,
    @JvmField val kind: Int
) : Function0<Unit> {

    override fun invoke() {
        when (kind) {
            0 -> owner.delayProvider(
                PaymentStatusState(payload)
            )
            else -> owner.delayProvider(
                PaymentStatusState(payload)
            )
        }
    }
}
