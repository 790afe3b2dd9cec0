package app.payment.model

/**
 * An event of a payment flow, such as the one that completes it.
 */
abstract class PaymentEvent
