/*
 * Signals the view model's payment flow by emitting a single Unit value.
 */
package ui.payment.flow

internal suspend fun WebPaymentViewModel.collectPaymentState() {
    paymentFlow.emit(Unit)
}
