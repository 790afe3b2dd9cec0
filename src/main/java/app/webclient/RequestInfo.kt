/*
 * Describes one web request by method code, URL, optional headers, body and wait time. hashCode
 * and toString are written by hand instead of using the data class defaults.
 */
package app.webclient

import checks.ParamChecks
import enums.EnumHelpers
import helpers.HashHelpers
import strings.StringHelpers

data class RequestInfo(
    val method: Int,
    val url: String,
    val headers: Map<String, String>?,
    val bodyString: String?,
    val waitSec: Long?,
) {
    init {
        // Validates the method value
        ParamChecks.checkNotNull(method, "method")
    }

    override fun hashCode(): Int {
        // Each field is folded in with a multiply by 31, and a null header map, body or wait time
        // adds 0.
        val result = EnumHelpers.hashCodeOf(method) * 31
        var hash = HashHelpers.addHash(url, result)
        hash = (hash + (headers?.hashCode() ?: 0)) * 31
        hash = (hash + (bodyString?.hashCode() ?: 0)) * 31
        return hash + (waitSec?.hashCode() ?: 0)
    }

    override fun toString(): String {
        return "WebRequest(method=" + StringHelpers.methodName(method) + ", url=" + url + ", headers=" + headers +
            ", bodyString=" + bodyString + ", waitSec=" + waitSec + ")"
    }
}
