/*
 * Plain value holder for a bank's name, optional country and image.
 */
package app.welritec.invoice

data class InvoiceBankInfo(
    val name: String,
    val countryCode: String?,
    val countryName: String?,
    val image: String?
)
