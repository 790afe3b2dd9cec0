package app.paystate

/**
 * The flow state that a payment in an outside payment app was started from.
 */
abstract class PaymentSourceState
