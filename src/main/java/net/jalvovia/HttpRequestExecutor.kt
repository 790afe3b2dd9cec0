/*
 * Turns a RequestInfo into an OkHttp call and suspends until the response arrives, returning both
 * as a ResponseResult. OkHttpClientProvider builds one shared client on first use. A request with
 * a timeout gets a derived client with longer limits, and the shared client is left unchanged. The
 * call is enqueued with a DatabaseErrorHandler that holds the continuation, and cancelling the
 * coroutine cancels the call.
 */
package net.jalvovia

import callbacks.DatabaseErrorHandler
import kotlinx.coroutines.suspendCancellableCoroutine
import net.request.ClientConfig
import net.request.RequestInfo
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.util.concurrent.TimeUnit

class HttpRequestExecutor(
    okHttpClientFactory: OkHttpClientHolder,
    config: ClientConfig
) {
    /**
     * The provider is itself a function returning OkHttpClient, so lazy builds the client once, on
     * the first execute.
     */
    private val clientLazy = lazy(
        OkHttpClientProvider(
            clientModifier = okHttpClientFactory,
            config = config
        )
    )
    suspend fun execute(requestInfo: RequestInfo): ResponseResult {
        val url = requestInfo.url
        val body = requestInfo.body
        // Any body is sent as application/json, and a null body leaves requestBody null.
        val requestBody = body?.toRequestBody("application/json".toMediaTypeOrNull())

        val builder = Request.Builder().apply {
            requestInfo.headers?.forEach { (k, v) -> addHeader(k, v) }
            // POST, PUT and PATCH throw IllegalArgumentException from requireNotNull when the body
            // is null, DELETE accepts a null body, and GET ignores it.
            when (requestInfo.method) {
                Method.GET -> get()
                Method.POST -> post(requireNotNull(requestBody))
                Method.PUT -> put(requireNotNull(requestBody))
                Method.DELETE -> delete(requestBody)
                Method.PATCH -> patch(requireNotNull(requestBody))
            }
        }

        val request = builder
            .url(url)
            .build()
        // A per-request timeout (seconds) is added on top of the default 30 seconds
        val httpClient = requestInfo.timeout?.let { timeout ->
            clientLazy.value.newBuilder().apply {
                // Example: a timeout of 15 gives 45 seconds here and for write and read below.
                val connectTimeoutSeconds = timeout.plus(30L)

                connectTimeout(connectTimeoutSeconds, TimeUnit.SECONDS)

                val writeTimeoutSeconds = timeout.plus(30L)

                writeTimeout(writeTimeoutSeconds, TimeUnit.SECONDS)

                val readTimeoutSeconds = timeout.plus(30L)

                readTimeout(readTimeoutSeconds, TimeUnit.SECONDS)
            }.build()
        } ?: clientLazy.value
        val call = httpClient.newCall(request)
        // enqueue runs the call on OkHttp's dispatcher, and the coroutine resumes through the
        // continuation handed to DatabaseErrorHandler.
        val response = suspendCancellableCoroutine<Response> { continuation ->
            call.enqueue(
                DatabaseErrorHandler(10, continuation)
            )

            // Without this, a cancelled coroutine would leave the HTTP call running.
            continuation.invokeOnCancellation {
                call.cancel()
            }
        }

        return ResponseResult(
            request = requestInfo,
            response = response
        )
    }
}
