/*
 * Holds the payload's purchase and invoice ids, both defaulting to null so absent keys still
 * decode; ChangePaymentMethodJson.mapToDomain rejects either being null.
 */
package app.payment.subscriptions

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.obvator.welritec.paylibpayment.impl.domain.network.response.subscriptions.ChangePaymentMethodPayloadJson")
internal data class ChangePaymentMethodPayloadJson(
    @SerialName(value = "purchase_id")
    val purchaseId: String? = null,
    @SerialName(value = "invoice_id")
    val invoiceId: String? = null
)
