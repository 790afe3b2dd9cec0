/*
 * Routes the payment flow between screens by building transactions against the fragment manager of
 * the current handler, which is looked up afresh through a reference on each call. Screen switches
 * hand a step object such as ScreenReplaceTransaction to runTransaction, which creates the
 * transaction, lets the step fill it and then calls d(true). The web payment screen is instead
 * built inline so it can get a back stack name and tag, while closing deals with the bottom sheet,
 * clears shared state when a session exists and finishes the host activity.
 */
package app.welritec.navigation

import welritec.purchase.LogMessages
import app.billing.flow.ArgumentLogMessage
import app.billing.flow.RouterTransaction
import app.payment.flow.WelritecFlowStateHolder
import app.welritec.common.Bundles
import app.welritec.common.SharedState
import app.welritec.di.InstanceProvider
import app.welritec.host.FragmentHandlerProvider
import app.welritec.logging.Logger
import app.codec.LoggerFactory
import app.welritec.util.FlowUtils
import androidx.fragment.app.BackStackRecord
import com.bumptech.glide.c_2
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.obvator.welritec.paylibnative.ui.activity.WelritecNativeActivity
import ui.payment.flow.WebPaymentFragment

class WelritecNavigator(
    private val fragmentHandlerProvider: FragmentHandlerProvider,
    private val welritecStateManager: WelritecFlowStateHolder,
    private val webPaymentFragmentProvider: InstanceProvider,
    loggerFactory: LoggerFactory
) : Router {

    private val logger = Logger()

    companion object {
        // Writes the same four fixed values into fields d, e, f and g of the given transaction;
        // every screen step in this package calls it before h.
        fun applyAnimations(navigator: WelritecNavigator, transaction: BackStackRecord) {
            transaction.d = 2130772010
            transaction.e = 2130772013
            transaction.f = 2130772013
            transaction.g = 2130772013
        }
    }

    fun runTransaction(block: (BackStackRecord) -> Unit) {
        // If the handler reference is cleared or yields no fragment manager, returns without
        // building or running anything.
        val fragmentManager = this.fragmentHandlerProvider.handlerReference.get()?.fragmentManager() ?: return
        val transaction = BackStackRecord(fragmentManager)
        // The block must do all its work synchronously, since d(true) is called as soon as it
        // returns.
        block(transaction)
        transaction.d(true)
    }

    fun showPaymentError(details: com.obvator.welritec.paylibnative.ui.screens.paymenterror.d_2) {
        c_2.j(this.logger, ArgumentLogMessage(17, details))
        // Error details travel as the transaction arguments together with screen type 6.
        runTransaction(RouterTransaction(navigator = this, screenType = 6, arguments = details))
    }

    fun showWebPaymentScreen(params: com.obvator.welritec.paylibnative.ui.screens.webpayment.viewobjects.a_2?) {
        // A null params object makes both flags false, so no back stack entry is requested.
        val isCardShouldBeSaved = params?.a ?: false
        val isBackEnabled = params?.b ?: false
        c_2.j(this.logger, WebPaymentScreenLog(isCardShouldBeSaved, isBackEnabled))
        // Like runTransaction, this returns silently when no fragment manager is reachable, after
        // the log line has already been written.
        val fragmentManager = this.fragmentHandlerProvider.handlerReference.get()?.fragmentManager() ?: return
        val transaction = BackStackRecord(fragmentManager)
        // The fragment's class name serves both as the back stack name and as the fragment tag.
        val tag = WebPaymentFragment::class.java.name
        if (isBackEnabled) {
            // When the transaction's j flag is false, the request is refused with
            // IllegalStateException before any fragment is created.
            if (!transaction.j) {
                throw IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.")
            }
            transaction.i = true
            transaction.k = tag
        }
        // A fresh fragment comes from the provider; the cast throws ClassCastException if it
        // yields another type.
        val fragment = this.webPaymentFragmentProvider.get() as WebPaymentFragment
        // Params, possibly null, are stored under the web_payment_screen_start_params key.
        fragment.setArguments(Bundles.bundleOf(Pair("web_payment_screen_start_params", params)))
        fragment.p = false
        fragment.q = true
        transaction.e(0, fragment, tag, 1)
        fragment.o = false
        // The value returned by d(false) is kept on the fragment in k.
        fragment.k = transaction.d(false)
    }

    fun closePaymentScreen() {
        c_2.j(this.logger, LogMessages.CLOSE_SCREEN)
        // Does nothing further when the handler is gone, though the close has already been logged.
        val handler = this.fragmentHandlerProvider.handlerReference.get() ?: return
        val hostFragment = handler.hostFragment
        hostFragment.isOpen = false
        val sheetHolder = hostFragment.f
        // Sheet handling is skipped when sheetHolder.d is null; the cast itself fails if d holds
        // some other type.
        val behavior = sheetHolder.d as BottomSheetBehavior<*>?
        if (behavior != null) {
            // 5 is the hidden state: run the dismiss callback directly, otherwise hide the sheet first
            if (behavior.J == 5) {
                (sheetHolder.c as Function0<*>).invoke()
            } else {
                behavior.C(true)
                behavior.E(5)
            }
        }
        val component = hostFragment.findComponent()
        if (component != null) {
            val flowController = component.graph.flowController
            // ensureReady is called on the flow controller before its session is read.
            FlowUtils.ensureReady(flowController)
            val session = flowController.session
            // Shared pending and current state are cleared only when a session exists; with no
            // component or no session they are left as they are.
            if (session != null) {
                SharedState.pending = null
                SharedState.current = null
            }
        }
        val activity = hostFragment.activity as? WelritecNativeActivity
        // Finishes the host activity only when it is a WelritecNativeActivity.
        activity?.finish()
    }

    fun showStartScreen() {
        c_2.j(this.logger, LogMessages.START_SCREEN)
        // Screen type 0 makes ScreenReplaceTransaction show StartFragment with an empty bundle.
        runTransaction(ScreenReplaceTransaction(screenType = 0, navigator = this))
    }
}
