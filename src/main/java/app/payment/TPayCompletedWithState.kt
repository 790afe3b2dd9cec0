package app.payment

import app.paystate.PayCompletionState
import app.paystate.PaymentSourceState

/**
 * @property sourceState исходное состояние
 * @property isSuccessful финальный статус
 */
public data class TPayCompletedWithState(
    val sourceState: PaymentSourceState,
    val isSuccessful: Boolean
) : PayCompletionState()
