package app.payment

import app.paystate.PayCompletionState
import app.paystate.PaymentSourceState

/**
 * @property state состояние оплаты
 * @property sourceState исходное состояние
 */
public data class SbolPayCompletedWithState(
    val state: PaymentState,
    val sourceState: PaymentSourceState
) : PayCompletionState()
