/*
 * The declared order fixes each constant's ordinal, with CONFIRMING as 0.
 */
package app.payment

/**
 * The state that a bank's payment app reports for a payment it returns from.
 */
enum class PaymentState {
    CONFIRMING,
    CANCELED,
    AUTHORIZED,
    PARTIALLY_CONFIRMED,
    CONFIRMED,
}
