/*
 * Payment parameter with an optional string value, constructible only inside its module.
 */
package invoice

import kotlinx.serialization.Serializable

@Serializable(PaymentSystemOrderIdSerializer::class)
data class PaymentSystemOrderId internal constructor(
    val value: String? = null
) : PaymentParamJson()
