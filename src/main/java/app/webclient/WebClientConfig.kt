/*
 * Holds an optional map of extra parameters for the web client.
 */
package app.webclient

data class WebClientConfig(
    val extraParams: Map<String, Any>?
)
