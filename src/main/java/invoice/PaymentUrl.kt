/*
 * Holds one optional string value as a PaymentParamJson subtype, serialized by
 * PaymentUrlSerializer.
 */
package invoice

import kotlinx.serialization.Serializable

@Serializable(with = PaymentUrlSerializer::class)
internal data class PaymentUrl(
    val value: String? = null,
) : PaymentParamJson()
