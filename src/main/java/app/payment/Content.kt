package app.payment

/**
 * @property content содержимое
 */
public data class Content(
    val content: Any
) : PaymentRequest()
