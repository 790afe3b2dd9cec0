/*
 * Restores the payment ways widget and loads the invoice through processInvoice only when restore
 * returns false.
 */
package app.flow

import kotlinx.coroutines.CoroutineScope

internal class PaymentWaysCheckCoroutine(
    private val viewModel: WelritecPaymentViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val restored = viewModel.paymentWaysWidgetHandler.restore()
        if (!restored) {
            viewModel.processInvoice()
        }
    }
}
