package app.paystate

/**
 * How a payment made in an outside payment app came back to the flow.
 */
abstract class PayCompletionState
