/*
 * Lazily builds a trust manager and a TLS context; the context reads the trust manager on first
 * use.
 */
package app.network

import app.billing.flow.SwitchedLambda
import app.codec.LoggerFactory

class SslProvider(val contextProvider: SwitchedLambda, val loggerFactory: LoggerFactory) {
    val trustManager: Lazy<Any?> = lazy(TrustManagerSupplier(this, 1))
    val sslContext: Lazy<Any?> = lazy(TrustManagerSupplier(this, 0))
}
