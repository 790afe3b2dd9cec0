/*
 * Turns a payment completion result into either payment-status polling or a state for
 * DeeplinkStateHandler. DeeplinkResultViewState follows the invoice flow from InvoiceRepository.
 * handleError first reloads invoice details with a reset, and only then branches on the completion
 * type; a failed load goes straight to the handler. Loading and polling both run in
 * viewModelScope, so they end when the view model is cleared.
 */
package app.deeplink

import androidx.lifecycle.viewModelScope
import app.codec.LogHelper
import app.codec.LoggerFactory
import app.codec.WelritecLogger
import app.config.PaylibConfig
import app.errors.ErrorInfo
import app.errors.ErrorType
import app.invoice.InvoiceRepository
import app.payment.SbolPayCompletedWithState
import app.payment.SbpPayCompletedWithState
import app.payment.PaymentUnknownResult
import app.payment.TPayCompletedWithState
import app.payment.flow.LoadInvoiceDetailsInteractor
import app.payment.flow.WelritecFlowStateHolder
import app.payment.polling.PaymentPollingController
import app.payment.result.PaymentCompletionState
import app.payment.result.PaymentErrorMapper
import app.welritec.analytics.WelritecAnalytics
import app.welritec.analytics.WelritecEvents
import app.welritec.analytics.WelritecStateEvents
import app.welritec.navigation.WelritecRouter
import welritec.purchase.MessageSource
import app.state.TextInputState
import app.state2.DeeplinkErrorState
import app.state2.DeeplinkResultState
import app.state2.DeeplinkStateHandler
import kotlinx.coroutines.launch

internal class DeeplinkViewModel(
    private val analytics: WelritecAnalytics,
    invoiceHolder: InvoiceRepository,
    private val router: WelritecRouter,
    private val welritecStateManager: WelritecFlowStateHolder,
    private val paymentStateChecker: PaymentPollingController,
    private val errorHandler: DeeplinkStateHandler,
    private val config: PaylibConfig,
    private val loadInvoiceDetailsInteractor: LoadInvoiceDetailsInteractor,
    loggerFactory: LoggerFactory
) : TextInputState<DeeplinkResultViewState>() {
    /**
     * Built directly rather than from loggerFactory; only the unknown-result branch of handleError
     * writes to it.
     */
    private val logger = WelritecLogger()

    override fun initialState(): DeeplinkResultViewState =
        DeeplinkResultViewState()

    init {
        // Starts at construction: each invoice emission replaces the invoice and resets
        // paymentState to null, so any earlier payment result is dropped whenever the invoice
        // changes.
        collect(invoiceHolder.createInvoiceFlow()) {
            withState { state ->
                setState {
                    state.copy(
                        invoice = it.value.invoice,
                        paymentState = null
                    )
                }
            }
        }
    }

    /**
     * The invoice is reloaded with needToResetInvoice = true before the completion is examined; if
     * that load fails, none of the per-type branches run. Example: a TPayCompletedWithState with
     * isSuccessful = true leads to checkPaymentStatus only after the invoice details load
     * succeeds.
     */
    fun handleError(paymentCompleteWithState: PaymentCompletionState, invoiceId: String) {
        viewModelScope.launch {
            val invoiceResult = loadInvoiceDetailsInteractor.execute(invoiceId, needToResetInvoice = true)
            invoiceResult.onSuccess {
                when (paymentCompleteWithState) {
                    is SbolPayCompletedWithState -> {
                        when (paymentCompleteWithState.state) {
                            PurchaseState.CONFIRMING -> {
                                checkPaymentStatus()
                            }
                            // A cancelled purchase is reported as a payment error event and mapped
                            // to an error state for the handler.
                            PurchaseState.CANCELED -> {
                                analytics.report(WelritecEvents.PAYMENT_ERROR)
                                errorHandler.handle(
                                    DeeplinkErrorState(PaymentErrorMapper.map(paymentCompleteWithState.state))
                                )
                            }
                            // These settled states report a payment-state event instead, but still
                            // reach the handler as a DeeplinkErrorState carrying the mapped state.
                            PurchaseState.AUTHORIZED,
                            PurchaseState.PARTIALLY_CONFIRMED,
                            PurchaseState.CONFIRMED -> {
                                analytics.report(WelritecStateEvents.PAYMENT_STATE)
                                errorHandler.handle(
                                    DeeplinkErrorState(PaymentErrorMapper.map(paymentCompleteWithState.state))
                                )
                            }
                        }
                    }

                    is SbpPayCompletedWithState -> {
                        checkPaymentStatus()
                    }

                    is TPayCompletedWithState -> {
                        // An unsuccessful TPay result is handed over with no error, only
                        // backPressed = false.
                        if (paymentCompleteWithState.isSuccessful)
                            checkPaymentStatus()
                        else
                            errorHandler.handle(DeeplinkResultState(backPressed = false))
                    }
                    is PaymentUnknownResult -> {
                        // An unknown result carries no details, so a default ErrorInfo() is sent
                        // as the error.
                        LogHelper.log(logger, MessageSource.UNKNOWN)
                        errorHandler.handle(DeeplinkResultState(
                            error = ErrorInfo(),
                            backPressed = false
                        ))
                    }
                }
            }

            invoiceResult.onFailure {
                errorHandler.handle(DeeplinkResultState(error = it, backPressed = false))
            }
        }
    }

    fun checkPaymentStatus() {
        viewModelScope.launch {
            // processCaptured and onFailure both route to the handler; Kotlin picks the showError
            // overload that matches each parameter's function type.
            paymentStateChecker.startPolling(
                onSuccess = { router.openPaymentSuccess() },
                processCaptured = ::showError,
                onFailure = ::showError
            )
        }
    }

    // Both overloads are passed as references to the payment state polling.
    private fun showError(error: ErrorType.WithPaymentStatusPayload) {
        errorHandler.handle(DeeplinkErrorState(error))
    }

    private fun showError(error: ErrorType.WithPurchaseStatePayload) {
        errorHandler.handle(DeeplinkErrorState(error))
    }
}
