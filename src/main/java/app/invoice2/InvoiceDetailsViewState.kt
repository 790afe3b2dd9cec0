/*
 * Immutable snapshot of the invoice details screen, rebuilt by InvoiceDetailsReducer through copy.
 */
package app.invoice2

data class InvoiceDetailsViewState(
    val invoice: InvoiceVO?,
    val paymentButton: PaymentButton?,
    val invoiceDetailsVisible: Boolean,
    val loadingViewVisible: Boolean,
    val paymentWaysVisible: Boolean,
    val needToLoadBrandInfo: Boolean,
    val isSandbox: Boolean,
    val offerInfoVisible: Boolean,
)
