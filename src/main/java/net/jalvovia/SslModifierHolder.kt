/*
 * Wraps one PinnedSslConfig, from which OkHttpClientProvider takes its socket factory, trust
 * manager and pins.
 */
package net.jalvovia

import app.network.PinnedSslConfig

class SslModifierHolder(
    val okHttpClientBuilderSslModifier: PinnedSslConfig
)
