/*
 * Serializable payment parameter holding an optional string value that defaults to null.
 */
package invoice

import kotlinx.serialization.Serializable

@Serializable
internal data class Deeplink(
    val value: String? = null
) : PaymentParamJson()
