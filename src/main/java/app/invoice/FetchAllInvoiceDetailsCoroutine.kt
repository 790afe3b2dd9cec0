/*
 * Coroutine block that fetches an invoice with all its extra info. Started in state 0, it logs,
 * builds the request URL and sends it through networkClient.request with a ResponseParser. If that
 * suspends, resuming in state 1 returns the response it was handed.
 */
package app.invoice

import functions.p_2
import http.QueryStrings
import logs.NetworkLogMessage
import nb.z
import network.ResponseParser
import requests.RequestTypes
import util.ParamMaps

class FetchAllInvoiceDetailsCoroutine(
    @JvmField val repository: InvoiceRepository,
    @JvmField val invoiceId: String,
    completion: Ua.d_2?
) : Wa.i(2, completion), p_2 {
    @JvmField
    var state = 0

    override fun invoke(scope: Any?, completion: Any?): Any? =
        (create(scope as z, completion as Ua.d_2) as FetchAllInvoiceDetailsCoroutine).invokeSuspend(Qa.o_2.a)

    /**
     * Each create makes a fresh instance in state 0 with the same repository and id.
     */
    override fun create(value: Any?, completion: Ua.d_2): Ua.d_2 {
        return FetchAllInvoiceDetailsCoroutine(repository, invoiceId, completion)
    }

    override fun invokeSuspend(result: Any?): Any? {
        val suspended = Va.a_2.COROUTINE_SUSPENDED
        var outcome = result
        when (this.state) {
            0 -> {
                Qa.a_2.e(result)
                val repo = repository.invoiceNetworkClient
                // Set before the suspending call, so that resumption enters branch 1 instead of
                // sending the request again.
                this.state = 1
                val id = invoiceId
                com.bumptech.glide.c_2.b(repo.logger, NetworkLogMessage(id, 15))
                val params = repo.requestParams()
                // Example: id 42 with encoded params a=1 gives
                // smartpay/v1/invoices/42?a=1&all_info=true&time_to_get_ext_info=10.
                val url = "smartpay/v1/invoices/" + id + "?" + QueryStrings.encode(ParamMaps.toMap(params)) +
                    "&all_info=true&time_to_get_ext_info=10"
                val parser = ResponseParser(repo, 3)
                outcome = repo.networkClient.request(url, RequestTypes.fullInfo, 3, 10L, parser, this)
                if (outcome === suspended) {
                    return suspended
                }
            }

            1 -> Qa.a_2.e(result)
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return outcome
    }
}
