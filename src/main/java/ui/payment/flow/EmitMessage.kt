/*
 * Pushes the given text into the view model's message flow.
 */
package ui.payment.flow

internal suspend fun WebPaymentViewModel.emitMessage(message: String) {
    messageFlow.emit(message)
}
