/*
 * Holds the current payment flow state and advances it as results arrive. A product purchase adds
 * invoice and purchase ids, an error moves the flow to its failed state, and a payment event moves
 * it to a finishing or processing state. Each update reads the state once into a local, picks the
 * next state by its flow family, and writes it back once. A state that cannot take the transition
 * is logged and written back unchanged, and an unmatched state or event throws MessageException.
 */
package app.payment.flow

import app.codec.Logger
import app.codec.LoggerFactory
import app.errors.MessageException
import app.errors.ErrorPayloadHolder
import app.errors.api.ClientErrorException
import app.errors.api.PaymentLimitException
import app.payment.PaymentCurrentState
import app.payment.model.PaymentEvent
import app.payment.model.PaymentSourceState
import app.payment.model.events.FlowEvent
import app.payment.model.sources.ApplicationSourceState
import app.payment.model.sources.InvoiceSourceState
import app.payment.model.sources.ProductSourceState
import app.payment.model.sources.SubscriptionSourceState

class WelritecFlowStateHolder(
    loggerFactory: LoggerFactory,
    val welritecLongPollingStateManager: PendingPermissionRequest,
) {
    val logger = Logger()

    /**
     * Starts idle, and is volatile so that a write made on one thread is seen by readers on other
     * threads.
     */
    @Volatile
    var state: PaymentCurrentState = IdleState

    // Started flows move to their invoice-created state; any other state is logged as an invalid switch.
    fun updateWithProductPurchase(invoiceId: String, purchaseId: String) {
        var newState = state
        // A when takes the first matching branch, so a state that matches several of these types
        // gets the earliest one.
        when (newState) {
            is ApplicationFlowState -> newState = ApplicationInvoiceCreatedState(invoiceId, purchaseId, newState.flowArgs)
            is FlowState -> newState = InvoiceCreatedState(invoiceId, purchaseId, newState.flowArgs)
            is SubscriptionFlowState -> newState = SubscriptionInvoiceCreatedState(invoiceId, purchaseId, newState.flowArgs)
            is InvoiceFlowState, is FlowState.PaymentProcessingState, is IdleState ->
                com.bumptech.glide.c_2.c(logger, InvalidTransitionLog(newState, 2))
            else -> throw MessageException(7)
        }
        // For logged states, newState still holds the old state, so this write leaves the state as
        // it was.
        state = newState
    }

    // Moves the current flow to its failed state, carrying the ids and error code found on the error.
    fun updateWithError(e: Throwable) {
        val payload = (e as? ErrorPayloadHolder)?.payload
        // Only these two exception types supply an error code; any other Throwable gives null.
        val errorCode: Int? = when (e) {
            is ClientErrorException -> e.errorCode
            is PaymentLimitException -> e.errorCode
            else -> null
        }
        var newState = state
        // InvoiceFailedState gets only the error code, with no ids. Unlike in
        // updateWithProductPurchase, invoice flows can move on here, and only the processing and
        // idle states are logged.
        when (newState) {
            is InvoiceFlowState -> newState = InvoiceFailedState(errorCode, newState.flowArgs)
            is ApplicationFlowState -> newState = ApplicationFailedState(payload?.invoiceId, payload?.purchaseId, errorCode, newState.flowArgs)
            is FlowState -> newState = FailedState(payload?.invoiceId, payload?.purchaseId, errorCode, newState.flowArgs)
            is SubscriptionFlowState -> newState = SubscriptionFailedState(payload?.invoiceId, payload?.purchaseId, errorCode, newState.flowArgs)
            is FlowState.PaymentProcessingState, is IdleState ->
                com.bumptech.glide.c_2.c(logger, InvalidTransitionLog(newState, 0))
            else -> throw MessageException(7)
        }
        state = newState
    }

    /**
     * Replaces the state without consulting the current one. Each of the three
     * completed-with-state events finishes the flow named by its source state.
     */
    fun updateFromEvent(event: PaymentEvent) {
        val state = when (event) {
            is FlowEvent.SbolPayCompletedWithState -> stateFor(event, event.sourceState)
            is FlowEvent.SbpPayCompletedWithState -> stateFor(event, event.sourceState)
            is FlowEvent.TPayCompletedWithState -> stateFor(event, event.sourceState)
            is FlowEvent.ProcessingPayEvent -> FlowState.PaymentProcessingState
            else -> throw MessageException(7)
        }
        // The this qualifier is needed because the local val shadows the property.
        this.state = state
    }

    /**
     * Rebuilds flow args from the source state alone, so the result never depends on the holder's
     * current state; ProductFlowArgs leaves developerPayload null.
     */
    companion object {
        // Builds the finishing state of the flow that the completed payment belongs to.
        @JvmStatic
        fun stateFor(event: PaymentEvent, sourceState: PaymentSourceState): PaymentCurrentState = when (sourceState) {
            is InvoiceSourceState -> InvoiceFinishingState(event, InvoiceFlowArgs(sourceState.invoiceId))
            is ProductSourceState -> FinishingState(
                sourceState.invoiceId,
                sourceState.purchaseId,
                event,
                ProductFlowArgs(
                    productId = sourceState.productId,
                    orderId = sourceState.orderId,
                    quantity = sourceState.quantity,
                ),
            )
            is ApplicationSourceState -> ApplicationFinishingState(
                sourceState.invoiceId,
                sourceState.purchaseId,
                event,
                ApplicationFlowArgs(sourceState.applicationId),
            )
            is SubscriptionSourceState -> SubscriptionFinishingState(
                sourceState.invoiceId,
                sourceState.purchaseId,
                event,
                SubscriptionFlowArgs(sourceState.subscriptionId),
            )
            else -> throw MessageException(7)
        }
    }
}
