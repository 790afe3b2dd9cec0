/*
 * Pairs the action a payment button triggers with its visual style.
 */
package app.invoice2

import com.obvator.welritec.paylibnative.ui.common.view.b_2
import paymentstyle.PaymentButtonStyle

data class PaymentButton(
    val action: b_2,
    val style: PaymentButtonStyle,
)
