/*
 * Wraps one HttpClientFactory in a single read-only property for passing around.
 */
package net.jalvovia

class FactoryHolder(
    val factory: HttpClientFactory
)
