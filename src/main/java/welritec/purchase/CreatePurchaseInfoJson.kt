/*
 * Holds the payload of a create-purchase reply. purchase_id has no default, so decoding fails when
 * it is absent, while invoice_id may be left out.
 */
package welritec.purchase

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.obvator.welritec.paylibpayment.impl.domain.network.response.purchases.CreatePurchaseInfoJson")
data class CreatePurchaseInfoJson(
    @SerialName("purchase_id")
    val purchaseId: String,
    @SerialName("invoice_id")
    val invoiceId: String? = null,
)
