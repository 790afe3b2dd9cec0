package app.payment

/**
 * The arguments that a payment flow starts with.
 */
abstract class VerificationTask
