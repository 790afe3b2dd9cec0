/*
 * Abstract, so each concrete flow state must supply flowArgs and every state carries them.
 */
package app.payment.flow

import app.payment.PaymentCurrentState

/**
 * A state of a product's payment flow, which keeps the arguments the flow started with.
 */
abstract class FlowState : PaymentCurrentState() {
    abstract val flowArgs: ProductFlowArgs
}
