/*
 * Turns a payment request outcome into the screen state for invoice details. Each call copies one
 * base state made at construction, so the result never depends on earlier calls.
 * needToLoadBrandInfo and isSandbox come from the config once and are never changed by reduce.
 * Content shows the payment ways and the button. Success and Retry show the loading view instead.
 */
package app.invoice2

import app.payment.Content
import app.payment.PaymentRequest
import app.payment.PaymentRequestRetry
import app.payment.PaymentRequestSuccess
import welritec.WelritecConfig

class InvoiceDetailsReducer(config: WelritecConfig) {
    @JvmField val state = InvoiceDetailsViewState(
        invoice = null,
        paymentButton = null,
        invoiceDetailsVisible = false,
        loadingViewVisible = false,
        paymentWaysVisible = false,
        needToLoadBrandInfo = !config.isBrandInfoDisabled(),
        isSandbox = config.isSandbox(),
        offerInfoVisible = false,
    )

    fun reduce(
        invoice: InvoiceVO,
        paymentRequest: PaymentRequest,
        paymentButton: PaymentButton?,
        showOffer: Boolean,
    ): InvoiceDetailsViewState = when (paymentRequest) {
        is Content -> state.copy(
            invoice = invoice,
            paymentButton = paymentButton,
            invoiceDetailsVisible = true,
            loadingViewVisible = false,
            paymentWaysVisible = true,
            offerInfoVisible = showOffer,
        )
        is PaymentRequestSuccess,
        is PaymentRequestRetry,
        -> state.copy(
            invoice = invoice,
            invoiceDetailsVisible = true,
            loadingViewVisible = true,
            paymentWaysVisible = false,
            offerInfoVisible = showOffer,
        )
        else -> state
    }
}
