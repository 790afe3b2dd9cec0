/*
 * Polls the invoice payment status, records each response on the controller, reports analytics and
 * moves the UI according to the result. pollStatus parses the wait settings, awaits one status
 * request through awaitDelay, and then branches on the payment status and the current flow state.
 * Retries go through retryOrFinish, which calls pollStatus again with the next attempt number.
 * Each retry is a nested call rather than a loop. After a confirmed payment the poller marks the
 * long-polling state as confirmed and switches to collectStates, which relays purchase-info
 * emissions.
 */
package app.payment.polling

import app.analytics.PaymentCancelledEvent
import app.analytics.PaymentFailedEvent
import app.analytics.PaymentSucceededEvent
import app.job.PollingJob
import app.payment.ApplicationPurchaseSource
import app.payment.InvoicePurchaseSource
import app.payment.PaymentStatus
import app.payment.PaymentStatusPayload
import app.payment.ProductPurchaseSource
import app.payment.SubscriptionPurchaseSource
import app.payment.flow.FailedState
import app.payment.flow.FinishingState
import app.payment.flow.FlowState
import app.payment.flow.InvoiceCreatedState
import app.payment.flow.InvoiceLoadedState
import app.payment.flow.InvoiceLoadingState
import app.payment.flow.InvoicePaymentState
import app.payment.flow.NoopCallback
import app.payment.flow.WelritecLongPollingState
import app.payment.flow.PaymentCardState
import app.payment.flow.PaymentConfirmationState
import app.payment.flow.PaymentErrorState
import app.payment.flow.PaymentFailureState
import app.payment.flow.PaymentLoadingState
import app.payment.flow.PaymentMethodSelectionState
import app.payment.flow.PaymentProcessingState
import app.payment.flow.PaymentSbpState
import app.payment.flow.PaymentSuccessState
import app.payment.flow.PaymentWaitingState
import app.payment.flow.PaymentWebState
import app.payment.flow.StartedState
import app.payment.flow.ZeroCallback
import app.ui.PaymentErrorMapper
import com.obvator.welritec.paylibnative.ui.common.WelritecCloseReason
import com.obvator.welritec.paylibnative.ui.common.view.ButtonAction
import com.obvator.welritec.paylibnative.ui.core.longpolling.LongPollingParams
import com.obvator.welritec.paylibnative.ui.routing.ErrorAction
import com.obvator.welritec.paylibnative.ui.screens.paymenterror.PaymentErrorFragmentParameters
import com.obvator.welritec.paylibnative.ui.screens.paymentsuccess.PaymentSuccessFragmentParameters
import java.util.concurrent.CancellationException

class PurchaseStatePoller(
    val controller: PaymentPollingController,
    val onPurchaseStateReady: () -> Unit,
    val onPurchaseStateLoading: () -> Unit,
    val onResponse: (PaymentStatusPayload?) -> Unit,
    val onError: (PaymentStatusPayload) -> Unit,
    val delayProvider: (PaymentStatusPayload) -> Unit,
    val job: PollingJob?,
) {
    /**
     * Poll for the purchase info status and transition the UI(on success or failed state) if the status is complete.
     */
    suspend fun pollStatus(attempt: Int) {
        // The config value is split on commas and must have exactly three numeric parts. For
        // example, "5, 10, 3" gives firstWaitSec 5, nextWaitSec 10 and totalWaitSec 3. Any other
        // part count or an unparsable number yields null, which leaves both waits null and makes
        // the retry limit 0. The value is parsed again on every attempt.
        val lpParameters = controller.config.getConfigJson()
            ?.optString("long_polling_params", "")
            ?.trim()
            ?.let { params ->
                params.split(",").takeIf { split -> split.size == 3 }?.let { split ->
                    try {
                        LongPollingParams(
                            firstWaitSec = split[0].trim().toLong(),
                            nextWaitSec = split[1].trim().toLong(),
                            totalWaitSec = split[2].trim().toInt(),
                        )
                    } catch (e: NumberFormatException) {
                        null
                    }
                }
            }

        controller.logger.d { "pollStatus: attempt=$attempt, longPollingParams=$lpParameters" }
        controller.logger.d { "pollStatus: isDelaying=${controller.isDelaying}" }

        /**
         * [delaySec] - the wait time passed to the next status request
         */
        val delaySec = when (attempt) {
            // With "5, 10, 3", attempt 0 waits 5 seconds and every later attempt waits 10.
            0 -> lpParameters?.firstWaitSec
            else -> lpParameters?.nextWaitSec
        }

        // A failed result goes to the exception branch below. A successful result may still carry
        // a null payload, which skips all status handling.
        val result = awaitDelay(delaySec)
        if (result.isSuccess) {
            val response = result.getOrNull()
            controller.lastResponse = response
            if (response != null) {
                // Only these listed states carry a purchase source; every other listed state maps
                // to null. A state outside this list throws.
                val purchaseSource = when (val state = controller.welritecStateManager.state) {
                    is InvoiceLoadingState -> null
                    is InvoiceLoadedState -> state.purchaseSource
                    is PaymentMethodSelectionState,
                    is PaymentConfirmationState,
                    is PaymentProcessingState,
                    is PaymentWebState,
                    is PaymentSuccessState -> null
                    is PaymentLoadingState -> state.purchaseSource
                    is PaymentCardState, is FailedState -> null
                    is FinishingState -> state.purchaseSource
                    is InvoiceCreatedState,
                    is StartedState,
                    is NoopCallback,
                    is PaymentWaitingState,
                    is PaymentErrorState -> null
                    is PaymentFailureState -> state.purchaseSource
                    else -> throw NoWhenBranchMatchedException()
                }

                // Analytics are reported only for these purchase sources
                when (purchaseSource) {
                    is ProductPurchaseSource, is SubscriptionPurchaseSource -> when (response.paymentStatus) {
                        // Reached only for product or subscription purchases; other sources and a
                        // null source log nothing.
                        PaymentStatus.SUCCESS -> controller.analytics.logEvent(PaymentSucceededEvent)
                        PaymentStatus.ERROR -> controller.analytics.logEvent(PaymentFailedEvent)
                        PaymentStatus.CANCELLED, PaymentStatus.TIMEOUT -> controller.analytics.logEvent(PaymentCancelledEvent)
                        else -> Unit
                    }
                    is InvoicePurchaseSource, is ApplicationPurchaseSource, null -> Unit
                    else -> throw NoWhenBranchMatchedException()
                }

                // Statuses not named here do nothing, so polling simply stops without calling any
                // callback.
                when (response.paymentStatus) {
                    PaymentStatus.SUCCESS -> {
                        // The flow state is read again at this point, and the first matching
                        // branch wins, so InvoicePaymentState is tested before the broader types.
                        when (controller.welritecStateManager.state) {
                            is InvoicePaymentState -> {
                                onPurchaseStateReady()
                                showSuccess()
                            }
                            is PaymentSbpState, is FlowState -> {
                                // Marking the payment as confirmed makes a later startPolling go
                                // straight to collecting states instead of polling.
                                controller.welritecLongPollingStateManager.updateState(WelritecLongPollingState.PAYMENT_CONFIRMED)
                                collectStates(0)
                            }
                            is ZeroCallback -> {
                                controller.welritecLongPollingStateManager.updateState(WelritecLongPollingState.PAYMENT_CONFIRMED)
                                collectStates(0)
                            }
                            is PaymentProcessingState, is PaymentWebState -> {
                                // Success reported while the flow is still processing or in the
                                // web step keeps polling while retries remain; once they are
                                // exhausted, onError receives the response.
                                retryOrFinish(attempt, lpParameters?.totalWaitSec) {
                                    onError(response)
                                }
                            }
                            else -> throw NoWhenBranchMatchedException()
                        }
                    }
                    // Failed, cancelled and timed-out payments are retried when allowed; otherwise
                    // the response is handed to delayProvider.
                    PaymentStatus.ERROR, PaymentStatus.CANCELLED, PaymentStatus.TIMEOUT -> {
                        retryOrFinish(attempt, lpParameters?.totalWaitSec) {
                            delayProvider(response)
                        }
                    }
                    else -> Unit
                }
            }
        }

        val error = result.exceptionOrNull()
        // Only the exception's cause is checked, so a failure caused by cancellation ends polling
        // without showing the error screen.
        if (error != null && error.cause !is CancellationException) {
            retryOrFinish(attempt, lpParameters?.totalWaitSec) {
                handleError(error)
            }
        }
    }

    /**
     * Polls again while attempts remain and the last response allows a retry, otherwise runs [onFinish].
     */
    suspend fun retryOrFinish(attempt: Int, maxAttempts: Int?, onFinish: () -> Unit) {
        // Both conditions must hold: attempts remain and the last response asks for a retry. A
        // null limit counts as 0 and a missing response counts as no retry. With a limit of 3,
        // attempts 0 to 2 may retry, so at most four requests are made.
        val shouldRetry = attempt < (maxAttempts ?: 0) && (controller.lastResponse?.shouldRetry ?: false)
        if (shouldRetry) {
            // Callers see each intermediate response before the next request is made.
            onResponse(controller.lastResponse)
            pollStatus(attempt + 1)
            // Returning here keeps onFinish from also running after the nested poll completes.
            return
        }
        onFinish()
    }

    /**
     * Requests the invoice payment status with the given wait time.
     *
     * @param delaySec - the wait time passed to the status request
     *
     * @return the result of the status request
     */
    suspend fun awaitDelay(delaySec: Long?): Result<PaymentStatusPayload?> {
        // The flag brackets the suspending request so that the logged isDelaying value reflects
        // whether a wait is underway.
        controller.isDelaying = true
        val result = controller.invoicePaymentInteractor.awaitPaymentStatus(delaySec)
        controller.isDelaying = false
        return result
    }

    /**
     * Transitions the UI to error screen.
     *
     * @param throwable an error to process
     */
    fun handleError(throwable: Throwable) {
        // The message is mapped from the throwable alone. The screen offers a close button and
        // reports an unhandled form error as the close reason.
        val errorFragParams = PaymentErrorFragmentParameters(
            message = PaymentErrorMapper.toMessage(code = null, throwable = throwable),
            errorAction = ErrorAction(8, ButtonAction.Close),
            closeReason = WelritecCloseReason.UNHANDLED_FORM_ERROR,
        )
        controller.router.showPaymentError(errorFragParams)
    }

    suspend fun collectStates(attempt: Int) {
        // Suspends for as long as the flow keeps emitting and calls onPurchaseStateReady once per
        // emission; emitted values are not inspected.
        controller.getPurchaseInfoModel.getPurchaseInfo().collect {
            onPurchaseStateReady()
        }
    }

    fun showSuccess() {
        // The subscription flag defaults to false and the card number to null when no response has
        // been recorded.
        controller.router.closeSuccess(
            params = PaymentSuccessFragmentParameters(
                isMeTransfer = true,
                isSubscription = controller.lastResponse?.isSubscription ?: false,
                cardNumber = controller.lastResponse?.cardNumber
            )
        )
    }
}
