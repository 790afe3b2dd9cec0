/*
 * Plain value holder for client device and platform details; every field is nullable, so any of
 * them may be missing.
 */
package app.welritec.invoice

data class InvoiceDeviceInfo(
    val userChannel: String?,
    val platformType: String?,
    val platformVersion: String?,
    val model: String?,
    val manufacturer: String?,
    val id: String?,
    val surface: String?,
    val surfaceVersion: String?
)
