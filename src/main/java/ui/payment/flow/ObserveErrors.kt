/*
 * Starts polling through the payment polling controller. The first callback tracks a close event
 * and runs the close handler, and the second tracks a cancel event. The third swaps in a Loading
 * state, and the rest show errors.
 */
package ui.payment.flow

import analytics.CancelEvent
import analytics.CloseEvent

internal suspend fun WebPaymentViewModel.observeErrors() = with(paymentPollingController) {
    startPolling(
        {
            analytics.track(CloseEvent)
            invokeOnCloseButtonPress()
        },
        {
            analytics.track(CancelEvent)
        },
        { timeoutException ->
            reduceState { copy(webPaymentState = Loading(timeoutException?.userMessage)) }
        },
        ::showError,
        ::showError,
        ::showError,
    )
}
