/*
 * Pairs a request with its OkHttp Response; body is read on first access and throws if absent.
 */
package net.jalvovia

import net.request.RequestInfo
import okhttp3.Response

class ResponseResult(
    val request: RequestInfo,
    val response: Response
) {
    val body by lazy {
        val responseBody = response.body

        requireNotNull(responseBody)
    }
}
