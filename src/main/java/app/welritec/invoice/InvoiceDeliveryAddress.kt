/*
 * Plain value holder for an optional country, city and street address.
 */
package app.welritec.invoice

data class InvoiceDeliveryAddress(
    val country: String?,
    val city: String?,
    val address: String?
)
