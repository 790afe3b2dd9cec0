/*
 * Emits a legal document link for the currently selected payment way into the view model's output
 * flow, as a coroutine body that ignores its scope argument.
 */
package app.flow

import app.payment.flow.PaymentMethodKind
import kotlinx.coroutines.CoroutineScope

internal class LegalLinkCoroutine(
    private val viewModel: WelritecPaymentViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Legal document link for the currently selected payment way
        val url = when (viewModel.paymentWaySelector.selectedWay.value) {
            null -> null
            PaymentMethodKind.CARD -> "https://money.pelraro.ru/img/cards_conditions.pdf"
            PaymentMethodKind.SBP, PaymentMethodKind.MOBILE -> "https://help.rustore.ru/rustore/legal_info/offers"
            else -> null
        }

        // No selection, or a kind with no document, emits nothing; SBP and MOBILE share one link.
        url?.let {
            viewModel.mutableOutputFlow.emit(it)
        }
    }
}
