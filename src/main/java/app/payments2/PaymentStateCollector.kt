/*
 * Reacts to each payment request state. Result states record the purchase and reload its invoice,
 * and failure states record and handle the error. All other states, including retry and success,
 * only reach the first c_2.b call.
 */
package app.payments2

import app.payment.PaymentRequest
import app.payment.PaymentRequestFailure
import app.payment.PaymentRequestResult
import app.payment.PaymentRequestRetry
import app.payment.PaymentRequestSuccess
import app.purchases.PurchaseInfo
import com.bumptech.glide.c_2

class PaymentStateCollector(private val store: InvoiceViewModel) {
    fun collect(state: PaymentRequest) {
        c_2.b(store.logger, TaskDispatcher(0, state))
        if (state != PaymentRequestRetry && state != PaymentRequestSuccess) {
            when (state) {
                is PaymentRequestResult -> {
                    // The payload must be a PurchaseInfo, or the cast throws ClassCastException.
                    val purchase = state.payload as PurchaseInfo
                    store.welritecStateManager.updateWithProductPurchase(
                        purchase.invoiceId, purchase.purchaseId
                    )
                    store.loadInvoice(invoiceId = purchase.invoiceId)
                }

                is PaymentRequestFailure -> {
                    store.welritecStateManager.updateWithError(state.error)
                    store.handleError(state.error)
                }

                else -> {}
            }
        }
    }
}
