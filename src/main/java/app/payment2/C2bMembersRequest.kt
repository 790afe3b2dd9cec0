/*
 * Fetches a fixed JSON member list and converts the response into an HttpResult through the
 * repository and the injected handler, giving each call a fresh trace that is attached to both the
 * request and any thrown error.
 */
package app.payment2

import app.errors.NetworkFailureException
import app.payments.PaymentsResponseHandler
import app.results.HttpResult
import app.tracing.B3Propagation
import app.util.randomHex

class C2bMembersRequest(private val repository: WelriTecRepository, private val handler: PaymentsResponseHandler) {
    suspend fun execute(): HttpResult {
        val trace = B3Propagation(traceId = randomHex(32), spanId  = randomHex(16))
        val meta = repository.appMetaDataHolder.metaData
        val reqFactory = meta.apiProvider.get()
        val logFactory = meta.httpClientProvider.get()
        val req = HttpRequest(reqFactory, logFactory)
        req.url=  "https://qr.nspk.ru/proxyapp/c2bmembers.json"
        req.context = 1
        req.tracing = trace
        // Fetching and conversion share one try, so a failure in either is logged with the request
        // and rethrown as NetworkFailureException, keeping the trace id and the original exception
        // as cause.
        return try {
            val resp = repository.fetchResponse(req)
            repository.toResult(trace,resp, handler)
        } catch (e: Exception) {
            repository.errorLogger.log(req, e)
            throw NetworkFailureException(e.message, trace.traceId, e)
        }
    }
}
