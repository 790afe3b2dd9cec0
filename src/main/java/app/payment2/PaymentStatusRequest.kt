/*
 * Sends one payment-status call and either returns its HttpResult or throws a typed exception. The
 * request is built from the repository's factories, addressed for the context type and then
 * adjusted by the caller's function. An auth failure resets auth state and resends once with the
 * same request and trace. After that, API codes 511 or 5 and any status other than 200 become
 * exceptions.
 */
package app.payment2

import app.auth.AuthState
import app.errors.ApiErrorException
import app.errors.ClientErrorException
import app.errors.HttpErrorException
import app.errors.PaymentLimitException
import app.errors.RequestTimeoutException
import app.payload.ErrorPayloadHolder
import app.results.ApiErrorResult
import app.results.ErrorResult
import app.results.HttpResult
import app.tracing.B3Propagation
import app.util.randomHex

class PaymentStatusRequest(
    private val function: (HttpRequest) -> HttpRequest,
    private val repository: WelriTecRepository,
    private val path: String,
    private val contextType: Int,
    private val timeout: Long?,
    private val handler: ResponseHandler
) {
    suspend fun execute(): HttpResult {
        val trace = B3Propagation(traceId = randomHex(32), spanId  = randomHex(16))
        val meta = repository.appMetaDataHolder.metaData
        val reqFactory = meta.apiProvider.get()
        val logFactory = meta.httpClientProvider.get()
        var req = HttpRequest(reqFactory, logFactory)

        // Базовый адрес берётся у провайдера для контекста; пустой заменяется адресом по умолчанию
        val urlProvider = repository.urlProvider
        // The context is set before getUrl so the address is read for that context; with no
        // provider, bank is null and the default base is used.
        urlProvider?.setContext(contextType)
        val bank = urlProvider?.getUrl()
        // Example: a null or blank address gives the default base plus path, while any other
        // address is used as is; path is appended with no separator added.
        req.url = (if (bank.isNullOrBlank()) "https://shop-api.example/" else bank) + path
        // настройка запроса вызывающей стороной
        req = function(req)
        // Trace and timeout are set after the caller's function, so they override any values it
        // put on those fields; a null timeout is passed through.
        req.tracing = trace
        req.timeout = timeout

        var resp = repository.sendRequest(trace, req, contextType)
        var result = repository.toResult(trace, resp, handler)

        // 401/403 или код 5/511 → сброс авторизации и одна повторная попытка
        val httpCode = resp.response.code
        // API error code from the converted body, null when the result is not an ErrorResult or
        // has no details; auth failure may show in either this or the HTTP status.
        val code = (result as? ErrorResult)?.details()?.code
        val shouldLogout = (httpCode == 401 || httpCode == 403 || code == 511 || code == 5)
        if (shouldLogout) {
            // The retry reuses the same req and trace, and its response and result replace the
            // first ones; there is no second retry.
            val authStateHolder = repository.authStateHolder
            com.bumptech.glide.c_2.b(authStateHolder.stateFlow, AuthState(0, 14))
            authStateHolder.status = 2
            resp = repository.sendRequest(trace, req, contextType)
            result = repository.toResult(trace, resp, handler)
        }

        // Checked on the final result, so a 511 or 5 that persists after the retry throws before
        // any HTTP status handling.
        if (result is ErrorResult) {
            val errorCode = result.details()?.code
            if (errorCode == 511 || errorCode == 5) {
                throw ApiErrorException(
                    url = req.url.toString(),
                    traceId = trace.traceId,
                    message = "Auth error from WelriTec api"
                )
            }
        }

        // Разбор HTTP-кодов ответа
            val url = resp.request.url
            // Mapping: 401 and 403 to ApiErrorException, 408 and 40801 to RequestTimeoutException,
            // 500 through 600 inclusive to PaymentLimitException, 400 and 404 to
            // ClientErrorException, any other status to HttpErrorException.
            if (resp.response.code != 200) {
                when (resp.response.code) {
                    401, 403 -> throw ApiErrorException(
                        url = url,
                        code = resp.response.code,
                        errorMessage = resp.response.message,
                        traceId = trace.traceId
                    )

                    408, 40801 -> throw RequestTimeoutException(null, null, null)
                    in 500..600 -> {
                        // Example: a 503 whose result is an ApiErrorResult carries its message and
                        // code as local fields; otherwise both stay null, and payload is set only
                        // when the result is an ErrorPayloadHolder.
                        val apiError = ((result as? ApiErrorResult))
                        val message = apiError?.errorMessage
                        val code = apiError?.code
                        val payload = (result as? ErrorPayloadHolder)?.let{ it.errorPayload() }
                        throw PaymentLimitException(
                            url = url,
                            code = resp.response.code,
                            errorMessage = resp.response.message,
                            localMessage = message,
                            localCode = code,
                            payload=payload,
                            traceId = trace.traceId
                        )
                    }

                    400, 404 -> {
                        val (message, code, payload) = result.let { r ->
                            val apiError = (r as? ApiErrorResult)
                            val message = apiError?.errorMessage
                            val code = apiError?.code
                            val payload = (r as? ErrorPayloadHolder)?.let{it.errorPayload()}
                            Triple(message, code, payload)
                        }
                        throw ClientErrorException(
                            url = url,
                            code = resp.response.code,
                            errorMessage = resp.response.message,
                            localMessage = message,
                            localCode = code,
                            payload = payload,
                            traceId = trace.traceId
                        )
                    }

                    else -> throw HttpErrorException(
                        url = url,
                        code = resp.response.code,
                        errorMessage = resp.response.message,
                        traceId = trace.traceId
                    )
                }
            }

        // Reached only with status 200 and no 511 or 5 code, so the result may still be an
        // ErrorResult with some other code.
        return result
    }
}
