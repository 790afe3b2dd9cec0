/*
 * Handles taps on the two web-payment choices. Action 0 records the choice as true and opens web
 * payment with its first flag true; any other action does the same with false.
 */
package app.ui.paymentscreens

import android.view.View
import app.welritec.navigation.WelritecRouterImpl
import app.tracing.StateReducer
import app.tracing.WebPaymentChoiceEvent
import com.obvator.welritec.paylibnative.ui.screens.webpayment.viewobjects.a_2

class WebPaymentToggleListener(val fragment: PaymentStatusHolder, val action: Int) :
    View.OnClickListener {

    override fun onClick(p0: View?) {
        when (action) {
            0 -> {
                val viewModel = fragment.viewModel.value
                viewModel.analytics.track(WebPaymentChoiceEvent(true))
                // Both branches dispatch the default state before navigating. The router must be a
                // WelritecRouterImpl, or the cast throws ClassCastException.
                viewModel.dispatch(StateReducer.DEFAULT)
                (viewModel.router as WelritecRouterImpl).openWebPayment(a_2(true, false, null, false))
            }
            else -> {
                val viewModel = fragment.viewModel.value
                viewModel.analytics.track(WebPaymentChoiceEvent(false))
                viewModel.dispatch(StateReducer.DEFAULT)
                (viewModel.router as WelritecRouterImpl).openWebPayment(a_2(false, false, null, false))
            }
        }
    }
}
