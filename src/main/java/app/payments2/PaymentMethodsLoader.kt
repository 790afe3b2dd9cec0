/*
 * Decides which payment screen to open once the invoice details for a token have loaded. It
 * filters the invoice's payment ways by availability and config flags, then reads the invoice's
 * payment method, which gives either a type or a url. Based on those, it reports an error, opens
 * the web payment screen, runs a SBOLPAY check, or passes the router to c_2.h. Load failures,
 * check failures and a failed check all go to the store's handleError.
 */
package app.payments2

import app.prerequisite.PaymentMethodGroup
import app.prerequisite.PaymentMethodOther
import app.prerequisite.PaymentWayItem
import app.prerequisite.PaymentWayType
import com.bumptech.glide.c_2
import com.obvator.welritec.paylibnative.ui.screens.webpayment.viewobjects.a_2 as WebPaymentViewObject
import kotlinx.coroutines.flow.first

class PaymentMethodsLoader(
    private val store: InvoiceViewModel,
    private val paymentToken: String,
) {
    suspend fun run() {
        store.loadInvoiceDetailsInteractor.load(paymentToken, false).onSuccess { invoice ->
            val invoiceInfo = store.invoiceHolder.invoiceFlow().first()
            // Each filter keeps every other type and drops its own type only when its flag is off.
            val methods = invoiceInfo.paymentWays.filter {
                it.type != PaymentWayType.SBOLPAY || store.sbolPayAvailability.isAvailable()
            }.filter {
                it.type != PaymentWayType.SBP || store.config.isSbpEnabled()
            }.filter {
                it.type != PaymentWayType.MOBILE || store.config.isMobileEnabled()
            }.filter { paymentWayItem: PaymentWayItem ->
                paymentWayItem.type != PaymentWayType.TPAY || store.config.isTpayEnabled()
            }

            var url: String? = null
            var type: String? = null

            when (val it = invoiceInfo.paymentMethod) {
                is PaymentMethodGroup -> {
                    type = it.type
                }

                is PaymentMethodOther -> {
                    url = it.url
                }

                null -> {}
            }

            // Example: the ways CARD and SBP, with SBP disabled and no saved cards, leave only
            // CARD with nothing to pay by, so a NetworkFailureException is raised.
            if (methods.isEmpty() || (methods.size == 1 && (methods.first()).type == PaymentWayType.CARD && invoiceInfo.cards
                    .isEmpty())
            ) {
                store.handleError(NetworkFailureException(invoice.id))
            } else if ((methods.size == 1 && methods.first().type == PaymentWayType.NEW) || url != null) {
                val webPayment = WebPaymentViewObject(false, false, url, false)
                store.router.showWebPaymentScreen(webPayment)
            } else {
                val typeValue = type
                if (store.config.returnDeeplink != null && store.sbolPayAvailability.isAvailable() && typeValue != null) {
                    store.sbolPayAvailability.check(typeValue).onSuccess {
                        if (it) {
                            store.router.showStartScreen()
                        } else {
                            store.handleError(PaymentWayCheckException(invoice.id, null))
                        }
                    }.onFailure {
                        store.handleError(PaymentWayCheckException(invoice.id, it))
                    }
                } else {
                    c_2.h(store.router)
                }
            }
        }.onFailure {
            store.handleError(it)
        }
    }
}
