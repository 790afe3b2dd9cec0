/*
 * Plain value holder for a saved card's display and payment details, nesting bank info, payment
 * way and loyalty data.
 */
package app.welritec.invoice

/**
 * Only id and loyaltyAvailability are non-null; every other field may be absent and must be
 * handled as such.
 */
data class InvoiceCard(
    val id: Int,
    val name: String?,
    val status: String?,
    val maskedNumber: String?,
    val expiryDate: String?,
    val cardholder: String?,
    val paymentSystem: String?,
    val paymentSystemImage: String?,
    val paymentOperator: String?,
    val paymentOperatorCode: String?,
    val paymentOperatorImage: String?,
    val paymentWayName: String?,
    val paymentWayLogo: String?,
    val paymentWay: PaymentWay?,
    val image: String?,
    val bankInfo: InvoiceBankInfo?,
    val loyaltyAvailability: Boolean,
    val loyalty: InvoiceLoyalty?
)
