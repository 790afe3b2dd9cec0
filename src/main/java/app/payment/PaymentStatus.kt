/*
 * Four constants; in declared order SUCCESS has ordinal 0 and TIMEOUT has 3.
 */
package app.payment

/**
 * Where a payment ended up: paid, failed, cancelled, or not known before the wait ran out.
 */
enum class PaymentStatus {
    SUCCESS,
    ERROR,
    CANCELLED,
    TIMEOUT,
}
