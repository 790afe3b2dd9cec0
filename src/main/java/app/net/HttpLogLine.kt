/*
 * Produces a lazily built HTTP log line whose arrow prefix shows direction: 0 gives outgoing, any
 * other value incoming.
 */
package app.net

import app.logging.describe
import app.network.RequestInfo

class HttpLogLine(
    val request: RequestInfo,
    val message: String,
    val direction: Int
) : Function0<String> {

    override fun invoke(): String = when (direction) {
        0 -> "--> [${request.describe()}] $message"
        else -> "<-- [${request.describe()}] $message"
    }
}
