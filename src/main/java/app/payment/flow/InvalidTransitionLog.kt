/*
 * Lazily builds the log message for a rejected state switch, quoting the state. Kind 0 names
 * updateWithError, kind 1 names updateWithOrderId, and any other value names
 * updateWithProductPurchase.
 */
package app.payment.flow

import app.payment.PaymentCurrentState
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

class InvalidTransitionLog(private val state: PaymentCurrentState, private val kind: Int) : Lambda<String>(0), Function0<String> {
    override fun invoke(): String = when (kind) {
        0 -> "updateWithError: trying to switch from invalid state $state"
        1 -> "updateWithOrderId: trying to switch from invalid state $state"
        else -> "updateWithProductPurchase: trying to switch from invalid state $state"
    }
}
