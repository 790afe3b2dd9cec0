/*
 * Supplies the two lazy values of SslProvider. Because the context branch reads
 * provider.trustManager, building the context also builds the trust manager, once.
 */
package app.network

import android.os.Build
import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager

// Kind 0 builds the TLS context, any other kind builds the trust manager.
class TrustManagerSupplier(val provider: SslProvider, val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> {
            val sslContext = SSLContext.getInstance("TLS").apply {
                // Null key managers and null randomness make SSLContext use its defaults. The
                // trust manager must be an X509TrustManager or the cast fails.
                init(null, arrayOf(provider.trustManager.value as X509TrustManager), null)
            }
            sslContext
        }
        else -> {
            // API 24 and above also passes the logger factory; both branches call contextProvider
            // afresh.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Api24TrustManager(provider.contextProvider.invoke() as List<RawResourceContext>, provider.loggerFactory)
            } else {
                LegacyTrustManager(provider.contextProvider.invoke() as List<RawResourceContext>)
            }
        }
    }
}
