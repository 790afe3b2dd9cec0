/*
 * Loyalty data with three required fields and three nullable ones defaulting to null.
 */
package invoice

import kotlinx.serialization.Serializable

@Serializable
internal data class InvoiceAppliedLoyaltyJson(
    val serviceCode: String,
    val serviceName: String,
    val changeRate: Double,
    val paymentBonus: Int? = null,
    val awardBonus: Int? = null,
    val image: String? = null
)
