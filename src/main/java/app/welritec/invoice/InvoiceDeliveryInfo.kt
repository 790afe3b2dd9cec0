/*
 * Groups an optional delivery address with its delivery type and description.
 */
package app.welritec.invoice

data class InvoiceDeliveryInfo(
    val address: InvoiceDeliveryAddress?,
    val type: String?,
    val description: String?
)
