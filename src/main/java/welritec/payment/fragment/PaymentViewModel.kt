/*
 * Holds the payment screen state and starts payment. It copies each non-null invoice into state,
 * asks the interactor to start payment and logs analytics for web or method payment. It then
 * launches a PaymentStateWatcher to poll the status, and failures from either stage go to
 * ErrorHandler.
 */
package welritec.payment.fragment

import analytics.PaylibAnalytics
import analytics.PaymentByMethodStarted
import analytics.PaymentByWebStarted
import analytics.PaymentFailed
import analytics.PaymentMethodProvider
import analytics.PaymentStartRequested
import androidx.lifecycle.viewModelScope
import com.obvator.welritec.paylibnative.ui.common.error.ErrorType
import config.PaylibConfig
import deviceauth.DeviceAuthenticator
import errors.ErrorHandler
import errors.UnhandledError
import app.payment.flow.FinishCodeReceiver
import invoice.InvoicePaymentInteractor
import app.invoice.InvoiceRepository
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import app.welritec.navigation.WelritecRouter
import app.payment.ConfirmPaymentResult
import app.payment.PaymentRequestRetry
import paymentaction.WebPaymentAction
import app.payment.polling.PaymentPollingController
import viewmodel.PaylibStateManager

internal class PaymentViewModel(
    val analytics: PaylibAnalytics,
    val deviceAuthenticator: DeviceAuthenticator,
    invoiceHolder: InvoiceRepository,
    val invoicePaymentInteractor: InvoicePaymentInteractor,
    val finishCodeReceiver: FinishCodeReceiver,
    val router: WelritecRouter,
    val config: PaylibConfig,
    val paymentMethodProvider: PaymentMethodProvider,
    val paymentStateCheckerWithRetries: PaymentPollingController,
    val errorHandler: ErrorHandler
) : PaylibStateManager<PaymentViewState>() {

    init {
        // Null emissions are dropped, so once the invoice is set it can be replaced but never
        // cleared.
        observe(invoiceHolder.invoiceFlow.filterNotNull()) { invoice ->
            updateState { it.copy(invoice = invoice) }
        }
    }

    /**
     * The invoice is absent at first and arrives later through the observer above.
     */
    override fun initialState(): PaymentViewState = PaymentViewState(
        paymentState = PaymentRequestRetry,
        needToLoadBrandInfo = true,
    )

    /**
     * The two overloads have identical bodies so that each can be passed as a method reference to
     * the distinct error callbacks in PaymentStateWatcher.
     */
    fun showError(error: ErrorType.WithPaymentStatusPayload) {
        errorHandler.handle(error, 4, null)
    }

    fun showError(error: ErrorType.WithPurchaseStatePayload) {
        errorHandler.handle(error, 4, null)
    }

    /**
     * Clears any stale loading message before starting. A Result holds either a value or an
     * exception, so only one of the two branches below runs.
     */
    suspend fun loadPaymentState() {
        analytics.logEvent(PaymentStartRequested)
        updateState { it.copy(loadingUserMessage = null) }
        val startPaymentResult: Result<ConfirmPaymentResult> = invoicePaymentInteractor.startPayment()
        startPaymentResult.onSuccess {
            val paymentAction = it.paymentAction
            if (paymentAction is WebPaymentAction) {
                analytics.logEvent(PaymentByWebStarted)
            } else {
                val method = paymentMethodProvider.getPaymentMethod()
                analytics.logEvent(PaymentByMethodStarted(method))
            }
            // Polling runs in its own coroutine, so this method returns right after launching it.
            // The coroutine is cancelled when viewModelScope is.
            viewModelScope.launch {
                PaymentStateWatcher(
                    viewModel = this@PaymentViewModel,
                ).watch()
            }
        }
        // A start failure is logged with the current payment method and wrapped in UnhandledError
        // before being handed on.
        startPaymentResult.exceptionOrNull()?.also {
            val method = paymentMethodProvider.getPaymentMethod()
            analytics.logEvent(PaymentFailed(method))
            errorHandler.handle(UnhandledError(it, false), 4, null)
        }
    }
}
