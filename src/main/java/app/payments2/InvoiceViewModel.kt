/*
 * Loads an invoice's details and turns any load failure into a payment-error screen, keeping
 * screen state as a ConfigHolder. loadInvoice starts the interactor in viewModelScope. A failure
 * goes to handleError, which maps it through PaymentErrorMapper to an ErrorState and a message. It
 * wraps these in PaymentErrorFragmentParameters and passes them to the router.
 */
package app.payments2

import androidx.lifecycle.viewModelScope
import app.codec.Logger
import app.codec.LoggerFactory
import app.factory.PurchaseModelFactory
import app.invoice.InvoiceRepository
import app.payment.flow.FinishCodeReceiver
import app.payment.flow.LoadInvoiceDetailsInteractor
import app.payment.flow.WelritecFlowStateHolder
import app.welritec.navigation.WelritecRouter
import app.ui.PaymentErrorMapper
import base.TextInputState
import com.obvator.welritec.paylibnative.ui.common.WelritecCloseReason
import com.obvator.welritec.paylibnative.ui.common.view.ErrorState
import com.obvator.welritec.paylibnative.ui.routing.ErrorAction
import com.obvator.welritec.paylibnative.ui.screens.paymenterror.PaymentErrorFragmentParameters
import deeplink.SbolPayDeeplinkResolver
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import model.ConfigHolder
import settings.PaylibConfig
import subscriptions.SubscriptionsInteractor

class InvoiceViewModel(
    internal val invoiceHolder: InvoiceRepository,
    internal val loadInvoiceDetailsInteractor: LoadInvoiceDetailsInteractor,
    private val createPurchaseModel: PurchaseModelFactory,
    private val finishCodeReceiver: FinishCodeReceiver,
    internal val welritecStateManager: WelritecFlowStateHolder,
    internal val router: WelritecRouter,
    internal val config: PaylibConfig,
    internal val sbolPayAvailability: SbolPayDeeplinkResolver,
    internal val subscriptionsInteractor: SubscriptionsInteractor,
    loggerFactory: LoggerFactory
) : TextInputState<ConfigHolder>() {

    internal val logger = Logger()

    /**
     * Supplies the starting state to the TextInputState base as a ConfigHolder with its default
     * values.
     */
    override fun createInitialState(): ConfigHolder {
        return ConfigHolder()
    }

    /**
     * Internal, so other code in the module can send its own failures to the same screen. The
     * close reason is UNHANDLED_FORM_ERROR whatever the throwable is.
     */
    internal fun handleError(e: Throwable) {
        com.bumptech.glide.c_2.c(logger) { "handleError: $e" }
        val errorState = PaymentErrorMapper.resolveErrorState(e)
        // The state is resolved once and used twice. A Success state gives ErrorAction(1, state)
        // and any other state gives ErrorAction(9, state).
        val parameters = PaymentErrorFragmentParameters(
            errorMessage = PaymentErrorMapper.mapThrowableToScreen(null, e),
            // the action code depends on whether the resolved state is a success state
            errorAction = ErrorAction(
                if (errorState is ErrorState.Success) 1 else 9,
                errorState
            ),
            errorReason = WelritecCloseReason.UNHANDLED_FORM_ERROR
        )
        // Navigating is the only outcome; the throwable is not rethrown.
        router.showPaymentError(parameters)
    }

    /**
     * Runs in viewModelScope, so the load is cancelled when the view model is cleared; any other
     * Throwable from the interactor becomes an error screen instead of escaping the coroutine.
     */
    fun loadInvoice(invoiceId: String) {
        viewModelScope.launch {
            try {
                loadInvoiceDetailsInteractor(invoiceId)
            } catch (e: CancellationException) {
                // Without this rethrow, the Throwable branch would catch the cancellation when the
                // view model is cleared and open an error screen.
                throw e
            } catch (e: Throwable) {
                handleError(e)
            }
        }
    }
}
