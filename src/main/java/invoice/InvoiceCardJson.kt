/*
 * Describes one card in an invoice response, where only id is required and every other field
 * defaults to null. InvoiceCardJsonSerializer handles its serial form, and it maps several
 * properties to differently named keys, for example maskedNumber to masked_pan.
 */
package invoice

import app.welritec.invoice.PaymentWay
import kotlinx.serialization.Serializable

@Serializable(with = InvoiceCardJsonSerializer::class)
internal data class InvoiceCardJson(
    val id: Int,
    val name: String? = null,
    val status: String? = null,
    val maskedNumber: String? = null,
    val expiryDate: String? = null,
    val cardholder: String? = null,
    val paymentSystem: String? = null,
    val paymentSystemImage: String? = null,
    val image: String? = null,
    val paymentOperator: String? = null,
    val paymentOperatorCode: String? = null,
    val paymentOperatorImage: String? = null,
    val paymentWay: PaymentWay? = null,
    val paymentWayName: String? = null,
    val paymentWayLogo: String? = null,
    val bankInfo: InvoiceBankInfoJson? = null,
    val loyaltyAvailability: Boolean? = null,
    val loyalty: InvoiceAppliedLoyaltyJson? = null,
)
