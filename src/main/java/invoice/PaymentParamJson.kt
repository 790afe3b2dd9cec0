package invoice

/**
 * One payment parameter of an invoice's payment info: the deeplink, the payment URL, the payment
 * system's order id or the payment instrument's value, each a subclass in this package.
 */
sealed class PaymentParamJson
