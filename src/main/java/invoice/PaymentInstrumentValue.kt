/*
 * Payment parameter carrying an optional string value, encoded by
 * PaymentInstrumentValueSerializer.
 */
package invoice

import kotlinx.serialization.Serializable

@Serializable(with = PaymentInstrumentValueSerializer::class)
internal data class PaymentInstrumentValue(
    val value: String? = null
) : PaymentParamJson()
