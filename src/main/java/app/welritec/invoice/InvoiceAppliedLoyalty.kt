/*
 * Plain value holder for a loyalty service's code, name, rate, bonuses and image.
 */
package app.welritec.invoice

data class InvoiceAppliedLoyalty(
    val serviceCode: String,
    val serviceName: String,
    val changeRate: Double,
    val paymentBonus: Int?,
    val awardBonus: Int?,
    val image: String?
)
