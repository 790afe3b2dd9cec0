/*
 * Immutable state of the deeplink result screen; every field has a default, so
 * DeeplinkResultViewState() is empty.
 */
package app.deeplink

import app.invoice2.InvoiceVO

internal data class DeeplinkResultViewState(
    val invoice: InvoiceVO? = null,
    val needToLoadBrandInfo: Boolean = false,
    val isSandbox: Boolean = false,
    val paymentState: PaymentResult? = null,
    val userMessage: String? = null,
)
