/*
 * Bundles several unrelated zero-argument actions into one Function0, where kind picks the branch
 * and source is cast to the type that branch expects. Kinds 0 and 1 return descriptive strings; 2,
 * 3 and 5 select a payment method on a widget's view model and return Unit; 4, 6 and the rest
 * build and return objects from source. A source of the wrong type for its kind throws
 * ClassCastException on invoke.
 */
package app.payment.polling

import app.callbacks.OaidPreferences
import app.deeplink.LogMessage
import com.obvator.welritec.paylibnative.ui.widgets.sbolpay.SbolPayWidget
import com.obvator.welritec.paylibnative.ui.widgets.tbank.TBankWidget
import com.obvator.welritec.paylibnative.ui.widgets.webpay.WebPayWidget
import q0.CommandBuilder
import s8.PaymentMethodKind
import v8.PaymentWaysSource2
import w8.PaymentWaysConfig

class SwitchableAction(
    @JvmField val kind: Int,
    @JvmField val source: Any
) : Function0<Any?> {
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                // For example, a theme code of 2 yields the text validateOrWrapWithDefaultTheme
                // theme(LIGHT).
                val state = (source as PermissionRequestRunnable).config.themeCode();
                // codes other than 1..3 mean no theme is set
                return "validateOrWrapWithDefaultTheme theme(${
                    when (state) {
                        1 -> "DEFAULT_DARK"
                        2 -> "LIGHT"
                        3 -> "NIGHT_BLUE"
                        else -> "null"
                    }
                })"
            }
            1 -> {
                val payload = (source as PaymentPollingController).longPollingStateManager.state;
                // The state is rendered through CommandBuilder.t and appended after a fixed
                // prefix.
                return "checkPaymentLongPollingState " + CommandBuilder.t(payload)
            }
            2 -> {
                val subscriber = (source as SbolPayWidget).viewModel;
                // A widget without a view model is skipped silently, and the branch still returns
                // Unit.
                if (subscriber != null) {
                    (subscriber as PaymentWaysSource2)
                        .paymentMethodSelector
                        .select(PaymentMethodKind.SBOLPAY)
                }
                return Unit
            }
            3 -> {
                val subscriber = (source as TBankWidget).viewModel;
                if (subscriber != null) {
                    val config = subscriber as PaymentWaysConfig
                    // The TBank click is logged to analytics before the method is selected.
                    com.bumptech.glide.c_2.b(config.analytics, LogMessage.onTBankClicked)
                    config.paymentMethodSelector.select(PaymentMethodKind.TBANK)
                }
                return Unit
            }
            4 -> {
                val block = source as wb.c_2
                // Builds a descriptor named kotlinx.serialization.Polymorphic with no type
                // parameters, then pairs it with block.a for the returned object.
                val descriptor = z6.a_2.d(
                    "kotlinx.serialization.Polymorphic",
                    yb.c_2.b,
                    arrayOf<yb.g_2>(),
                    vb.g_2(1, block)
                )
                val element = block.a
                return yb.b_2(descriptor, element)
            }
            5 -> {
                val subscriber = (source as WebPayWidget).viewModel;
                if (subscriber != null) {
                    subscriber
                        .paymentMethodSelector
                        .select(PaymentMethodKind.WEBPAY)
                }
                return Unit
            }
            6 -> {
                return (source as OaidPreferences).newStatement()
            }
            else -> {
                // Every kind above 6, and any negative kind, lands here.
                val state = source as yb.h_2
                return Ab.T_2.e(
                    state,
                    state.j
                )
            }
        }
    }
}
