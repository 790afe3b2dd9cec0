/*
 * Polls an invoice's status: it logs through the repository logger, adds the executed filter and
 * wait time to the encoded session parameters, and sends the request through the repository's HTTP
 * client.
 */
package app.invoice

import app.invoice3.InvoiceApiRequest
import app.params.toQueryMap
import app.payments.MessageSupplier
import app.query.encodeQuery
import app.repository.RepositoryResponseMapper

internal class InvoiceStatusRequest(
    private val api: InvoiceApi,
    private val invoiceId: String,
    private val timeoutSeconds: Long?,
) {

    suspend fun execute(): Either<HttpFailure, InvoiceStatus> {
        val repository = api.repository
        com.bumptech.glide.c_2.b(repository.logger, MessageSupplier(invoiceId, 17))
        // Wait defaults to 30 seconds when no timeout is given
        val wait = timeoutSeconds ?: 30L
        val params = repository.sessionParams()
        val query = "inv_status=executed&wait=$wait"
        // For id abc with no timeout this gives smartpay/v1/invoices/abc?<encoded
        // params>&inv_status=executed&wait=30.
        val path = "smartpay/v1/invoices/$invoiceId?${encodeQuery(toQueryMap(params))}&$query"
        // The same wait value also goes to the client as an argument.
        return repository.httpClient.request(
            path,
            InvoiceApiRequest.STATUS,
            3,
            wait,
            RepositoryResponseMapper(repository, 1),
        )
    }
}
