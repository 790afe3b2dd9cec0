/*
 * Screen state that pairs the payment state with an optional action link and a sandbox flag.
 */
package ui.payment.flow

import paymentstate.WebPaymentState

data class WebPaymentViewState(
    val webPaymentState: WebPaymentState,
    val actionLink: String?,
    val isSandbox: Boolean
)
