/*
 * Product flow state after a payment completes, holding the event that finished it.
 */
package app.payment.flow

import app.payment.model.PaymentEvent

data class FinishingState(
    val invoiceId: String,
    val purchaseId: String,
    val finishReason: PaymentEvent,
    override val flowArgs: ProductFlowArgs,
) : FlowState()
