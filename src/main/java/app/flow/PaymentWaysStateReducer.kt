/*
 * Turns the selected payment way and save card config into a new invoice details state. It finds
 * the description of the matching way, builds a payment button from it, decides the bottom sheet
 * loader flag, and hands everything to the view model's mapper.
 */
package app.flow

import app.payment.Content
import app.invoice2.InvoiceDetailsViewState
import app.payment.SaveCardConfig
import app.payment.flow.PaymentMethodKind
import app.ui.PaymentErrorMapper
import com.obvator.welritec.paylibnative.ui.common.view.b_2

/** Rebuilds the invoice details state for the selected payment way. */
internal class PaymentWaysStateReducer(
    private val viewModel: WelritecPaymentViewModel,
    private val selectedWay: PaymentMethodKind,
    private val saveCardConfig: SaveCardConfig?,
) : (InvoiceDetailsViewState) -> InvoiceDetailsViewState {

    override fun invoke(state: InvoiceDetailsViewState): InvoiceDetailsViewState {
        val invoice = state.invoice
        val invoiceAmount = invoice?.visibleAmount.orEmpty()
        // The first way whose mapped kind equals selectedWay supplies the text; a null invoice, no
        // match or null text all give an empty string.
        val paymentDescription = invoice?.paymentWays?.firstOrNull { way ->
            PaymentErrorMapper.methodKindOf(way) == selectedWay
        }?.text.orEmpty()

        val way = b_2.d_2(invoiceAmount, paymentDescription)

        val paymentButton = viewModel.paymentButtonFactory.create(way)
        // True only for CARD with a non-null config whose mode is 2; a null config gives false.
        val isSheetVisible = selectedWay == PaymentMethodKind.CARD && saveCardConfig?.mode == 2
        // For example, CARD with mode 1 gives false, while SBP gives true whatever the config.
        val showBottomSheetLoader = when (selectedWay) {
            PaymentMethodKind.SBP, PaymentMethodKind.MOBILE -> true
            PaymentMethodKind.CARD -> isSheetVisible
            else -> false
        }
        return viewModel.mapper.map(
            invoice,
            Content(Unit),
            paymentButton,
            showBottomSheetLoader,
        )
    }
}
