/*
 * Describes one offered payment method with optional action and disclaimer text.
 */
package app.welritec.invoice

data class AvailablePaymentMethod(
    val method: PaymentMethod?,
    val action: String?,
    val disclaimer: String?
)
