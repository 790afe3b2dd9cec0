/*
 * Immutable payment screen snapshot, updated by copying; only paymentState and needToLoadBrandInfo
 * lack defaults.
 */
package welritec.payment.fragment

import app.invoice2.InvoiceVO
import app.payment.PaymentRequest

internal data class PaymentViewState(
    val paymentState: PaymentRequest,
    val invoice: InvoiceVO? = null,
    val showCards: Boolean = false,
    val needToLoadBrandInfo: Boolean,
    val isSandbox: Boolean = false,
    val loadingUserMessage: String? = null,
)
