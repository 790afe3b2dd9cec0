/*
 * Wraps one SslModifierHolder, which OkHttpClientProvider reads to reach the SSL configuration.
 */
package net.jalvovia

class OkHttpClientHolder(
    val okHttpClientModifier: SslModifierHolder
)
