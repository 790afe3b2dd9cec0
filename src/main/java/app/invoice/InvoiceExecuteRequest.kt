/*
 * Pays one invoice by forwarding its id and callback to the repository's payInvoice, returning
 * that Either unchanged.
 */
package app.invoice

import app.payments.PaymentEvent

internal class InvoiceExecuteRequest(
    private val api: InvoiceApi,
    private val invoiceId: String,
    private val callback: PaymentEvent.Callback
) {

    suspend fun execute(): Either<HttpFailure, PaymentResult> =
        api.repository.payInvoice(invoiceId, callback)
}
