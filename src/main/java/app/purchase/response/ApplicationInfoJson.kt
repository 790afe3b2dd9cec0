/*
 * Carries the purchase and invoice identifiers of an application payload, which
 * ApplicationInfoJsonSerializer encodes and decodes.
 */
package app.purchase.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable(with = ApplicationInfoJsonSerializer::class)
data class ApplicationInfoJson(
    @SerialName("purchase_id")
    val purchaseId: String?,
    @SerialName("invoice_id")
    val invoiceId: String?,
)
