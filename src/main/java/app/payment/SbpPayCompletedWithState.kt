package app.payment

import app.paystate.PayCompletionState
import app.paystate.PaymentSourceState

/**
 * @property sourceState исходное состояние
 */
public data class SbpPayCompletedWithState(
    val sourceState: PaymentSourceState
) : PayCompletionState()
