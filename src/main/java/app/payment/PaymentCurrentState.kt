package app.payment

/**
 * The state that a payment flow is in.
 */
abstract class PaymentCurrentState
