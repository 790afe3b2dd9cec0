/*
 * Creates a PurchaseStatePoller wired to this controller's services and the caller's callbacks,
 * then starts it either by collecting purchase-info updates or by polling the payment status. The
 * poller reads its services through this controller and writes the lastResponse and isDelaying
 * fields here, so those fields hold the state of the most recent poll.
 */
package app.payment.polling

import app.analytics.WelritecAnalytics
import app.codec.LoggerFactory
import app.codec.ProfileCallbackAdapter
import app.config.PaylibConfig
import app.factory.GetPurchaseInfoModel
import app.invoice.InvoicePaymentInteractor
import app.job.PollingJob
import app.welritec.navigation.WelritecRouter
import app.payment.PaymentStatusPayload
import app.payment.flow.WelritecLongPollingState
import app.payment.flow.WelritecLongPollingStateManager
import app.payment.flow.WelritecStateManager

class PaymentPollingController(
    val analytics: WelritecAnalytics,
    val config: PaylibConfig,
    val getPurchaseInfoModel: GetPurchaseInfoModel,
    val invoicePaymentInteractor: InvoicePaymentInteractor,
    val welritecStateManager: WelritecStateManager,
    val welritecLongPollingStateManager: WelritecLongPollingStateManager,
    val router: WelritecRouter,
    loggerFactory: LoggerFactory,
) {

    val logger = ProfileCallbackAdapter()
    /**
     * Overwritten by the poller after every successful status request, even with null; retry
     * decisions and the success screen both read it.
     */
    var lastResponse: PaymentStatusPayload? = null
    /**
     * True only while a status request is in flight.
     */
    var isDelaying: Boolean = false

    val pollVersion = 1

    suspend fun startPolling(
        onPurchaseStateReady: () -> Unit = {},
        onPurchaseStateLoading: () -> Unit = {},
        onResponse: (PaymentStatusPayload?) -> Unit,
        onError: (PaymentStatusPayload) -> Unit,
        delayProvider: (PaymentStatusPayload) -> Unit,
        job: PollingJob? = null,
    ) {
        // A new poller is built on each call, but any state it keeps lives on this controller.
        val poller = PurchaseStatePoller(
            controller = this,
            onPurchaseStateReady = onPurchaseStateReady,
            onPurchaseStateLoading = onPurchaseStateLoading,
            onResponse = onResponse,
            onError = onError,
            delayProvider = delayProvider,
            job = job
        )

        // Once the payment is confirmed, state updates are collected instead of polling
        when (welritecLongPollingStateManager.state) {
            WelritecLongPollingState.PAYMENT_CONFIRMED -> {
                // Attempt 0 starts the sequence; collectStates ignores the attempt number.
                poller.collectStates(0)
            }
            else -> {
                // Attempt 0 makes the first request use firstWaitSec rather than nextWaitSec.
                poller.pollStatus(0)
            }
        }
    }
}
