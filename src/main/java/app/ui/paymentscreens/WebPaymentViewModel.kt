/*
 * Starts from a state that is neither loading nor showing the additional title. Once constructed,
 * it dispatches a setup action carrying itself, and it turns route values into router calls.
 */
package app.ui.paymentscreens

import app.billing.flow.MultiCaseAction
import app.welritec.config.WelritecConfig
import app.welritec.navigation.WelritecRouter
import app.welritec.navigation.WelritecRouterImpl
import app.tracing.WelritecAnalytics
import app.ui.state.TextInputState
import com.bumptech.glide.c_2
import com.obvator.welritec.paylibnative.ui.routing.e_2

/**
 * ViewModel responsible for web payment business logic
 */
class WebPaymentViewModel(
    val router: WelritecRouter,
    val analytics: WelritecAnalytics,
    val config: WelritecConfig
) : TextInputState<ScreenState>() {

    override fun initialState(): ScreenState {
        return ScreenState(isLoading = false, showAdditionalTitle = false)
    }

    init {
        // Runs after the constructor properties are assigned, so the action can already reach
        // router, analytics and config through this.
        dispatch(MultiCaseAction(11, this))
    }

    fun navigate(route: e_2?) {
        val routerT = router
        // A null route, or any route other than WEB_PAYMENT or SBP_PAYMENT, closes the payment
        // screen. That path needs router to be a WelritecRouterImpl, or the cast throws
        // ClassCastException.
        when (route) {
            e_2.WEB_PAYMENT -> {
                c_2.f(routerT)
            }
            e_2.SBP_PAYMENT -> {
                c_2.h(routerT)
            }
            else -> {
                (routerT as WelritecRouterImpl).closePaymentScreen()
            }
        }
    }
}
