/*
 * Holds an invoice order payload for kotlinx.serialization, where every field is nullable and
 * defaults to null so that any key may be missing from the JSON.
 */
package invoice

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName maps snake_case keys such as delivery_info and is_subscription to camelCase
 * properties, while purchaser and order keep their Kotlin names as keys.
 */
@Serializable
internal data class InvoiceOrderContainerJson(
    val purchaser: PurchaserJson? = null,
    @SerialName("delivery_info")
    val deliveryInfo: DeliveryInfoJson? = null,
    @SerialName("invoice_params")
    val invoiceParams: List<InvoiceParamJson>? = null,
    val order: InvoiceOrderJson? = null,

    @SerialName("is_subscription")
    val isSubscription: Boolean? = null,
    @SerialName("no_save_bindings")
    val noSaveBindings: Boolean? = null,
    @SerialName("partner_client_id")
    val partnerClientId: String? = null
)
