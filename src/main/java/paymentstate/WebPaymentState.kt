package paymentstate

/**
 * The state of a payment made in a web page.
 */
abstract class WebPaymentState
