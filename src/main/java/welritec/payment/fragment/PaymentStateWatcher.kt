package welritec.payment.fragment

/**
 * Checks the payment state with retries and passes its results and errors to [PaymentViewModel].
 */
internal class PaymentStateWatcher(
    private val viewModel: PaymentViewModel,
) {

    @Suppress("LongMethod")
    suspend fun watch() {
        // The callbacks only forward results; success goes to finishCodeReceiver, and both error
        // kinds share the view model's error handling.
        viewModel.paymentStateCheckerWithRetries.checkPaymentState(
            onPaymentSuccess = { viewModel.finishCodeReceiver.onPaymentSuccess() },
            onLoadingMessage = { message ->
                viewModel.updateState { it.copy(loadingUserMessage = message) }
            },
            onPaymentStatusError = viewModel::showError,
            onPurchaseStateError = viewModel::showError,
        )
    }
}
