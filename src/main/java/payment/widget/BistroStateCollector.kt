package payment.widget

import collectors.StateCollector
import com.obvator.welritec.paylibnative.ui.widgets.bistro.e_2

/**
 * Collects [BistroViewModel.state] updates into [qrCodeView]; the collection never completes.
 */
class BistroStateCollector(
    @JvmField val viewModel: BistroViewModel,
    @JvmField val qrCodeView: e_2,
) {

    /**
     * Returns Nothing because collecting a state flow only ends by cancellation or an exception
     * thrown from the collector.
     */
    suspend fun collect(): Nothing {
        viewModel.state.collect(StateCollector(6, qrCodeView))
    }
}
