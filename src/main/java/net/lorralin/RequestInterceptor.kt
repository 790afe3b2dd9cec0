/*
 * Runs one of three request-chain steps, chosen by kind. Kind 0 adds the current credential's
 * token and expiry time as headers. Kind 1 sends the request through OkHttp and converts the reply
 * into the chain's own Response. Any other kind adds device, app and user-agent headers plus an
 * SDK version parameter. Kind 0 and the header kind hand the request on with chain.proceed. Kind 1
 * never calls proceed and returns the network result itself, so it has to be the last step of the
 * chain.
 */
package net.lorralin

import android.os.Build
import android.text.TextUtils
import appcontext.ContextHolder
import bodies.ResponseBodyData
import credentials.CredentialManager
import device.DeviceInfo
import exceptions.ErrorCode
import exceptions.HttpException
import exceptions.RequestException
import interceptors.Chain
import interceptors.Interceptor
import interceptors.Response
import app.ads.AdUtils
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okio.ByteString
import requests.HttpRequest
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.HashMap
import java.util.TreeMap

/**
 * Interceptor of the HTTP request chain. Depending on [kind] it attaches the
 * credentials to the request, executes the request with OkHttp, or adds the
 * common headers to the request.
 */
class RequestInterceptor(val kind: Int) : Interceptor {

    /**
     * The branch is fixed when the object is built. Each call reads the request from the chain and
     * either forwards it or returns a finished Response.
     */
    override fun intercept(chain: Chain): Response {
        return when (kind) {
            0 -> {
                // Without a credential the request is forwarded unchanged. With one, request must
                // be non-null, or the !! below throws NullPointerException.
                var request = chain.request as HttpRequest?

                // check for credentials
                CredentialManager.getInstance().getCredential()?.let {

                    // sign the request with the credentials
                    val builder = request!!.newBuilder()
                    builder.addHeader("expireTime", it.getExpireTime().toString())
                    builder.addHeader("token", it.getToken())

                    // The chain receives the newly built request, which carries both credential
                    // headers, in place of the one it handed in.
                    request = builder.build()
                }

                // pass on the intercepted request
                return chain.proceed(request)
            }

            // The start time is taken before any conversion or network work, so responseTime minus
            // requestTime covers the whole call.
            1 -> {
                // capture time before the API call
                val requestTimestampMillis = System.currentTimeMillis()

                AdUtils.logDebug()

                // build the OkHttp request and execute it with the client's OkHttp instance
                val client = chain.client as com.huawei.location.lite.common.http.b_2
                // The casts above and here throw ClassCastException if the chain holds another
                // client or request type.
                val request = chain.request as HttpRequest?
                val okBuilder = Request.Builder()
                var requestBody: RequestBody? = null
                var okRequest: Request? = null
                if (request != null) {
                    request.toString()
                    AdUtils.logDebug()
                    val method = request.method
                    // Only POST gets a body. For any other method, requestBody stays null, which
                    // the OkHttp builder accepts for GET and HEAD.
                    if (TextUtils.equals("POST", method)) {
                        val contentType = request.contentType
                        // An empty or null content type falls back to JSON in UTF-8.
                        val type = MediaType.parse(
                            if (TextUtils.isEmpty(contentType)) "application/json; charset=utf-8" else contentType
                        )
                        requestBody = RequestBody.create(type, ByteString.of(*request.body))
                    }
                    try {
                        okBuilder.url(request.url()).method(method, requestBody)
                    } catch (e: IllegalArgumentException) {
                        // When the OkHttp builder rejects the URL or the method and body pairing,
                        // the error becomes a RequestException. It carries this ErrorCode's code,
                        // as a string, and its message.
                        val errorCode = ErrorCode.of(10309)
                        val exception = RequestException(errorCode)
                        exception.errorCode = errorCode.code.toString()
                        exception.errorMessage = errorCode.message
                        throw exception
                    }
                    // Only non-empty values are copied. Keys and values are cast to String, so any
                    // other type throws ClassCastException.
                    val headerValues = request.headers.b
                    if (headerValues != null) {
                        for (entry in headerValues.entries) {
                            if (!TextUtils.isEmpty(entry.value as CharSequence?)) {
                                okBuilder.addHeader(entry.key as String, entry.value as String)
                            }
                        }
                    }
                    okRequest = okBuilder.build()
                }

                // execute() blocks the calling thread until the reply arrives. An IOException from
                // a network failure propagates out of intercept.
                val response = client.a.newCall(okRequest).execute()
                // A reply without a body is reported as an HttpException instead of being returned
                // as an empty Response.
                if (response.body() == null) {
                    throw HttpException(ErrorCode.of(10307))
                }

                val responseBody = response.body() ?: throw HttpException(ErrorCode.of(10300))
                val headers = response.headers()
                val headerMap: HashMap<String, String> = HashMap<String, String>()
                // Headers are flattened into a map keyed by name, so later values replace earlier
                // ones. If Set-Cookie is sent twice, as a and then b, only b is kept.
                for (name in headers.names()) {
                    var valuesByName = headers.values(name)
                    if (!valuesByName.isEmpty()) {
                        for (str in valuesByName) {
                            headerMap.put(name, str)
                        }
                    }
                }

                val mediaType: MediaType? = responseBody.contentType()
                val inputStream = responseBody.byteStream()
                // The body starts empty, so a null stream yields a zero-length body.
                var bodyBytes = ByteArray(0)

                if (inputStream != null) {
                    // an unreadable body is replaced by an empty one
                    try {
                        // Reads in 4096-byte chunks until read returns -1. A 10000-byte body takes
                        // reads of 4096, 4096 and 1808 bytes, then a final -1.
                        ByteArrayOutputStream().use { byteArrayOutputStream ->
                            val buffer = ByteArray(4096)
                            while (true) {
                                val read = inputStream.read(buffer)
                                if (read == -1) {
                                    break
                                }
                                byteArrayOutputStream.write(buffer, 0, read)
                            }
                            bodyBytes = byteArrayOutputStream.toByteArray()
                        }
                    } catch (e: IOException) {
                        AdUtils.logDebug()
                        bodyBytes = ByteArray(0)
                    } finally {
                        // The response body is closed whether reading succeeded or failed. When
                        // the stream is null, it is not closed here.
                        responseBody.close()
                    }
                }
                val okHttpResponse = Response()
                val bodyData = ResponseBodyData(1)
                bodyData.contentType = mediaType?.toString() ?: ""
                // contentLength is the length OkHttp reports and can be -1 when unknown. It does
                // not depend on how many bytes were actually read.
                bodyData.contentLength = responseBody.contentLength()
                bodyData.bytes = bodyBytes
                okHttpResponse.body = bodyData
                val responseHeaders = com.bumptech.glide.e_2(2)
                responseHeaders.b.putAll(headerMap)
                okHttpResponse.headers = responseHeaders
                okHttpResponse.code = response.code()
                okHttpResponse.message = response.message()
                // The URL comes from the request OkHttp finally sent, which can differ from the
                // original after redirects.
                okHttpResponse.url = response.request().url().toString()

                okHttpResponse.requestTime = requestTimestampMillis
                okHttpResponse.responseTime = System.currentTimeMillis()

                return okHttpResponse
            }

            else -> {
                // The header branch builds on a new builder from the incoming HttpRequest; the
                // original request is not modified.
                val builder = (chain.request as HttpRequest).newBuilder()

                addHeaderSafely(
                    builder,
                    "X-Device-Type",
                    DeviceInfo.getDeviceType(ContextHolder.getContext()).toString()
                )

                // Build.MODEL is stored in DeviceInfo.phoneModel on first use. Locking on the
                // DeviceInfo class keeps concurrent requests from racing on that check and write.
                val phoneModel = synchronized(DeviceInfo::class.java) {
                    if (TextUtils.isEmpty(DeviceInfo.phoneModel)) {
                        DeviceInfo.phoneModel = Build.MODEL
                    }
                    DeviceInfo.phoneModel
                }
                addHeaderSafely(builder, "X-PhoneModel", phoneModel)

                CredentialManager.getInstance()
                addHeaderSafely(builder, "appid", CredentialManager.getAppId())

                // Any User-Agent already in the builder's headers is removed before the sanitized
                // one is added.
                builder.headers?.let {
                    if (!TextUtils.isEmpty("User-Agent")) {
                        it.b.remove("User-Agent")
                    }
                }

                var userAgent = System.getProperty("http.agent")
                userAgent = if (TextUtils.isEmpty(userAgent)) {
                    ""
                } else {
                    val sb = StringBuilder()
                    userAgent.forEach { c ->
                        if (c > '\u001f' && c < '\u007f') {
                            sb.append(c)
                        } else {
                            sb.append(String.format("\\u%04x", c.code))
                        }
                    }
                    sb.toString()
                }
                addHeaderSafely(builder, "User-Agent", userAgent)

                // The SDK version is logged, then stored in the builder's params map rather than
                // in its headers.
                val clientLiteSDKVersion = "211000302"
                AdUtils.logInfo(
                    "CommonHeadsInterceptor",
                    "clientLiteSDKVersion:$clientLiteSDKVersion"
                )
                val key = "clientLiteSDKVersion"
                if (!TextUtils.isEmpty("clientLiteSDKVersion") && !TextUtils.isEmpty(
                        clientLiteSDKVersion
                    )
                ) {
                    // params is created on first need as a TreeMap, so parameters stay sorted by
                    // key.
                    if (builder.params == null) {
                        builder.params = TreeMap()
                    }
                    builder.params[key] = clientLiteSDKVersion
                }

                // The rest of the chain sees the rebuilt request with all added headers and the
                // version parameter.
                return chain.proceed(builder.build())
            }
        }
    }

    companion object {

        /**
         * Safely adds an HTTP header _key_ with the given _value_
         * to the given [HttpRequest] builder.
         *
         * @param builder The [HttpRequest] builder to enrich with an HTTP header.
         * @param key The key of the header.
         * @param value The value of the header.
         */
        @JvmStatic
        fun addHeaderSafely(
            builder: HttpRequest,
            key: String?,
            value: String?
        ) {
            // Both NullPointerException and IllegalArgumentException from addHeader are swallowed
            // after a debug log. A null or rejected key or value leaves the request without that
            // header and does not abort the chain.
            try {
                builder.addHeader(key, value)
            } catch (e: NullPointerException) {
                AdUtils.logDebug()
            } catch (illegalArgumentException: IllegalArgumentException) {
                AdUtils.logDebug()
            }
        }
    }
}
