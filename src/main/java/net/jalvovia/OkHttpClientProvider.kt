/*
 * Builds the OkHttpClient used by HttpRequestExecutor and picks its TLS setup from the
 * "disableSsl" option in ClientConfig. When that option is true, the client uses the platform's
 * default X509 trust manager and no certificate pinning. Otherwise it takes the socket factory and
 * trust manager from the PinnedSslConfig reached through the holders, and it pins each pattern and
 * pin pair listed there. Both paths end with 30-second connect, write and read timeouts.
 */
package net.jalvovia

import net.request.ClientConfig
import okhttp3.CertificatePinner
import okhttp3.OkHttpClient
import java.security.KeyStore
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * Default limit in seconds for connect, write and read.
 */
private const val HTTP_TIMEOUT = 30L

class OkHttpClientProvider(
    private val clientModifier: OkHttpClientHolder,
    private val config: ClientConfig
) : () -> OkHttpClient {

    override fun invoke(): OkHttpClient {
        val clientBuilder = clientModifier.okHttpClientModifier
        var okHttpClientBuilder = OkHttpClient.Builder()

        val options = config.options

        // Only the text "true", in any case, turns this on; a missing map, a missing key or any
        // other value leaves it false.
        val disableSsl = options?.get("disableSsl")?.toBoolean() ?: false

        val sslNetworkUtils = clientBuilder.okHttpClientBuilderSslModifier

        if (disableSsl) {
            val sslContext = SSLContext.getInstance("TLS")
            val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            trustManagerFactory.init(null as KeyStore?)
            // first() throws NoSuchElementException if no X509TrustManager is returned.
            val trustManager = trustManagerFactory.trustManagers.filterIsInstance<X509TrustManager>().first()

            sslContext.init(null, arrayOf(trustManager), null)

            val sslSocketFactory = sslContext.socketFactory

            okHttpClientBuilder = okHttpClientBuilder.sslSocketFactory(sslSocketFactory, trustManager)
        } else {
            var certificatePinnerBuilder = CertificatePinner.Builder()
            // Each pair adds one pin, and an empty list builds a pinner with no pins.
            val certificatePinner = sslNetworkUtils.pinEntryProvider.pins.fold(certificatePinnerBuilder) { acc, (pattern, pin) ->
                acc.add(pattern, pin)
            }.build()

            // The cast throws ClassCastException if the configured trust manager is not an
            // X509TrustManager.
            okHttpClientBuilder = okHttpClientBuilder
                .sslSocketFactory(
                    sslNetworkUtils.sslProvider.sslContext.value.socketFactory,
                    sslNetworkUtils.sslProvider.trustManager.value as X509TrustManager
                )
                .certificatePinner(certificatePinner)
        }
        // The built client is copied back into a builder so that the timeouts are set alongside
        // the SSL settings chosen above.
        val copy = okHttpClientBuilder.build().newBuilder()
        okHttpClientBuilder = copy.apply {
            connectTimeout(HTTP_TIMEOUT, TimeUnit.SECONDS)
            writeTimeout(HTTP_TIMEOUT, TimeUnit.SECONDS)
            readTimeout(HTTP_TIMEOUT, TimeUnit.SECONDS)
        }
        return okHttpClientBuilder.build()
    }
}
