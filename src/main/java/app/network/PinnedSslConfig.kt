/*
 * Pairs a trusted host list with the SSL provider, holding both unchanged.
 */
package app.network

import app.pinning.TrustedHostList

class PinnedSslConfig(
    val pinEntryProvider: TrustedHostList,
    val sslProvider: SslProvider,
)
