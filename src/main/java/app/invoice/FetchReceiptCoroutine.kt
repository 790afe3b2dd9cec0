/*
 * Coroutine block that fetches an invoice's receipt info. State 0 logs, builds the URL and runs
 * HttpRequests.execute; if that suspends, the later resumption in state 1 returns the result.
 */
package app.invoice

import functions.p_2
import http.QueryStrings
import logs.NetworkLogMessage
import nb.z
import network.ResponseParser
import transport.HttpRequests
import util.ParamMaps

class FetchReceiptCoroutine(
    @JvmField val repository: InvoiceRepository,
    @JvmField val invoiceId: String,
    completion: Ua.d_2?
) : Wa.i(2, completion), p_2 {
    @JvmField
    var state = 0

    override fun invoke(scope: Any?, completion: Any?): Any? =
        (create(scope as z, completion as Ua.d_2) as FetchReceiptCoroutine).invokeSuspend(Qa.o_2.a)

    /**
     * Each create makes a fresh instance in state 0 with the same repository and id.
     */
    override fun create(value: Any?, completion: Ua.d_2): Ua.d_2 {
        return FetchReceiptCoroutine(repository, invoiceId, completion)
    }

    override fun invokeSuspend(result: Any?): Any? {
        val suspended = Va.a_2.COROUTINE_SUSPENDED
        var outcome = result
        when (this.state) {
            0 -> {
                Qa.a_2.e(result)
                val repo = repository.invoiceNetworkClient
                // Advanced before the call, so that a resumption does not repeat the request.
                this.state = 1
                val id = invoiceId
                val msg = NetworkLogMessage(id, 16)
                com.bumptech.glide.c_2.b(repo.logger, msg)
                val slot = repo.requestParams()
                // Example: id 42 with encoded params a=1 gives
                // smartpay/v1/invoices/42?receipt_info=true&a=1; unlike the all-info URL, the flag
                // comes before the encoded params.
                val url = "smartpay/v1/invoices/" + id + "?receipt_info=true&" + QueryStrings.encode(ParamMaps.toMap(slot))
                val parser = ResponseParser(repo, 0)
                outcome = HttpRequests.execute(repo.networkClient, url, 3, parser, this)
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
