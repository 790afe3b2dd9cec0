/*
 * Reports whether the network answers by sending one GET through OkHttp with a 2.5 second limit on
 * the whole call. The asynchronous callback is turned into a suspend result, and any response,
 * whatever its status, yields true.
 */
package app.network

import app.internet.InternetDetector
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class ConnectivityChecker : InternetDetector {

    val httpClient = OkHttpClient.Builder()
        .callTimeout(2500, TimeUnit.MILLISECONDS)
        .build()

    val request = Request.Builder()
        .url("https://clients3.google.com/generate_204")
        .get()
        .build()

    // Any answer counts as online; an IOException from the call means offline.
    override suspend fun checkConnectivity(): Boolean = try {
        suspendCancellableCoroutine<Unit> { continuation ->
            val call = httpClient.newCall(request)
            call.enqueue(
                object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        continuation.resumeWithException(e)
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // The body is closed before resuming so the connection is released;
                        // nothing else in the response is read.
                        response.close()
                        continuation.resume(Unit)
                    }
                }
            )

            // Cancelling the caller cancels the HTTP call. The cancellation exception is not an
            // IOException, so it propagates instead of producing false.
            continuation.invokeOnCancellation { call.cancel() }
        }
        true
    } catch (e: IOException) {
        false
    }
}
