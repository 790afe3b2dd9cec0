package app.payment

/**
 * The state of a payment request as a screen shows it.
 */
abstract class PaymentRequest
