/*
 * Builds the payment button for whichever payment way is currently selected. The action and the
 * style are chosen by two separate whens over the same PaymentMethodKind. A kind added to one when
 * must also be added to the other, or the else branch throws MessageException(7).
 */
package app.invoice2

import app.errors.MessageException
import app.reporting.PaymentButtonIcon
import com.obvator.welritec.paylibnative.ui.common.view.b_2
import welritec.WelritecConfig
import paymentstyle.PaymentButtonStyle
import paymentway.PaymentMethodKind
import paymentway.PaymentWaySelector

class PaymentButtonMapper(
    @JvmField val config: WelritecConfig,
    @JvmField val paymentWaySelector: PaymentWaySelector,
) {
    fun createPaymentButton(paymentAction: b_2): PaymentButton? {
        // When no payment way is selected yet, current() gives null, and the elvis returns null
        // instead of a button.
        val selectedPaymentWayState = paymentWaySelector.selectedPaymentWay.current()
        val paymentMethodKind = (selectedPaymentWayState as PaymentMethodKind?) ?: return null
        // SBP and TINKOFF_PAY share one resource-backed action, and installments use another. The
        // three card-like kinds keep the caller's paymentAction unchanged.
        val button = when (paymentMethodKind) {
            PaymentMethodKind.SBP, PaymentMethodKind.TINKOFF_PAY -> b_2.f_2(2131821152)
            PaymentMethodKind.TINKOFF_INSTALLMENTS -> b_2.f_2(2131821153)
            PaymentMethodKind.NEW_CARD,
            PaymentMethodKind.SAVED_CARD,
            PaymentMethodKind.GOOGLE_PAY,
            -> paymentAction
            else -> throw MessageException(7)
        }
        // Each of the first three kinds gets its own colors and icon. New card, saved card and
        // Google Pay all share PaymentButtonStyle.DEFAULT.
        val style = when (paymentMethodKind) {
            PaymentMethodKind.SBP ->
                PaymentButtonStyle(
                    primaryColorRes = 2131100552,
                    textColorRes = 2130969603,
                    icon = PaymentButtonIcon(
                        resId = 2130969650,
                        descriptionRes = 2131821205,
                    ),
                )
            PaymentMethodKind.TINKOFF_PAY ->
                PaymentButtonStyle(
                    primaryColorRes = 2130969595,
                    textColorRes = 2130969596,
                    icon = PaymentButtonIcon(
                        resId = 2131231344,
                        descriptionRes = 2131821133,
                    ),
                )
            PaymentMethodKind.TINKOFF_INSTALLMENTS ->
                PaymentButtonStyle(
                    primaryColorRes = 2130969600,
                    textColorRes = 2130969601,
                    icon = PaymentButtonIcon(
                        resId = 2131231346,
                        descriptionRes = 2131821213,
                    ),
                )
            PaymentMethodKind.NEW_CARD,
            PaymentMethodKind.SAVED_CARD,
            PaymentMethodKind.GOOGLE_PAY,
            -> PaymentButtonStyle.DEFAULT
            else -> throw MessageException(7)
        }
        return PaymentButton(button, style)
    }
}
