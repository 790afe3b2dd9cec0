/*
 * Applies an emitted view state to one of several payment screens, choosing the screen by the mode
 * number fixed at construction. Each branch casts its argument to that mode's state type and casts
 * the inherited a to the matching screen. It then sets view visibility and text from the state's
 * flags. The invoice, payment and web-payment branches start a delayed transition on the container
 * first, so their view changes animate together. The mode, state type and target must agree, or a
 * cast throws ClassCastException.
 */
package app.ui.paymentscreens

import android.content.Intent
import android.net.Uri
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.transition.TransitionManager
import app.billing.flow.MultiCaseAction
import app.databinding.CardSavingTitleBinding
import app.flow.FragmentHost
import app.flow.FragmentHostAction
import app.invoice2.InvoiceDetailsViewState
import app.payment.Content
import app.payment.PaymentRequestError
import app.payment.PaymentRequestRetry
import app.payment.PaymentRequestSuccess
import app.payment.status.PaymentStatus
import app.ui.animation.AnimationCallbacks
import app.ui.brandinfo.BrandInfoBinder
import com.obvator.welritec.paylibnative.ui.screens.paymenterror.h_2
import ib.c_2
import kotlin.coroutines.Continuation
import welritec.payment.fragment.PaymentFragment
import welritec.payment.fragment.PaymentViewState
import ui.payment.flow.Error
import ui.payment.flow.Loading
import ui.payment.flow.WebPaymentFragment
import ui.payment.flow.WebPaymentViewState

class ScreenStateUpdater(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    val mode: Int
) : kotlin.jvm.internal.a_2(arity, owner, receiver, name, signature),
    Function2<Any, Continuation<*>, Unit> {

    override fun invoke(p1: Any, p2: Continuation<*>) {

        // Mode 0 is ScreenState on PaymentStatusHolder, 1 is InvoiceDetailsViewState on
        // FragmentHost, 2 is PaymentViewState on PaymentFragment and 3 is PaymentStatus on h_2.
        // Any other value is WebPaymentViewState on WebPaymentFragment.
        when (mode) {
            0 -> {
                val state: ScreenState = p1 as ScreenState

                val holder = a as PaymentStatusHolder
                // Loading and content are exclusive: isLoading true shows the loading root and
                // hides the content, and false does the reverse.
                holder.binding().content.visibility = if (state.isLoading) GONE else VISIBLE
                holder.binding().loading.root.visibility = if (state.isLoading) VISIBLE else GONE
                holder.binding().additionalTitle.root.visibility =
                    if (state.showAdditionalTitle) VISIBLE else GONE
            }
            1 -> {
                val state: InvoiceDetailsViewState = p1 as InvoiceDetailsViewState

                val fragmentHost = a as FragmentHost
                // Must come before the visibility changes below, so the transition captures the
                // starting layout and animates all of them as one change.
                TransitionManager.beginDelayedTransition(
                    fragmentHost.binding().container,
                    fragmentHost.transition.value
                )
                (fragmentHost.binding().invoiceDetails.layout as ConstraintLayout).visibility =
                    if (state.showInvoiceDetails) VISIBLE else GONE
                fragmentHost.binding().invoiceDivider.visibility = if (state.showInvoiceDetails) VISIBLE else GONE
                fragmentHost.binding().alternateHeader.root.visibility =
                    if (state.showAlternateHeader) VISIBLE else GONE
                // The standard header is the inverse of showAlternateHeader, so exactly one of the
                // two headers is visible.
                fragmentHost.binding().header.root.visibility =
                    if (!(state.showAlternateHeader)) VISIBLE else GONE
                fragmentHost.binding().footer.visibility = if (state.showFooter) VISIBLE else GONE
                // A null paymentButton hides the button; otherwise the button is shown and then
                // given its resolved text and style.
                fragmentHost.binding().paymentButton.visibility =
                    if (state.paymentButton == null) GONE else VISIBLE
                state.paymentButton?.let {
                    fragmentHost.binding().paymentButton
                        .q(it.text.resolve(fragmentHost.resources), it.style, true)
                }

                // Brand info is rebound on every state, using the host's current loadingState
                // value together with the invoice and sandbox flags.
                BrandInfoBinder.bind(
                    fragmentHost.binding().invoiceDetails,
                    fragmentHost.loadingState.value,
                    state.invoice,
                    state.needToLoadBrandInfo,
                    state.isSandbox
                )

                val params = fragmentHost.binding().checkmark
                // Parsed as (checkmark visible) == isChecked, so an animation runs only when the
                // shown checkmark disagrees with the state. For example, a GONE checkmark with
                // isChecked true starts the enter animation, while matching states do nothing.
                if (!(params.visibility == VISIBLE == state.isChecked)) {

                    // Both the enter and exit values are built on every mismatch, but only the
                    // pair for the current direction is passed on.
                    val enterAlpha = c_2(0, 1, 1)
                    val exitAlpha = c_2(1, 0, 1)
                    val enterScale = c_2(100, 0, 1)
                    val exitScale = c_2(0, 100, 1)
                    if (!(state.isChecked)) {
                        if (!(fragmentHost.binding().checkmark.visibility == VISIBLE)) return
                        val fadeOutColor = FragmentHost.resolveColor(
                            fragmentHost.binding().root.context,
                            R.attr.welritec_checkbox_fade_out_checked_tint
                        )
                        val fadeInColor = FragmentHost.resolveColor(
                            fragmentHost.binding().root.context,
                            R.attr.welritec_checkbox_fade_in_checked_tint
                        )
                        // The exit path passes ON_EXIT_START before a host action, and the
                        // fade-out tint before the fade-in tint. The enter path below swaps both
                        // orders in the same argument slots.
                        fragmentHost.animateToggle(
                            exitAlpha,
                            exitScale,
                            AnimationCallbacks.ON_EXIT_START,
                            FragmentHostAction(fragmentHost, 1),
                            fadeOutColor,
                            fadeInColor
                        )
                        return
                    } else {
                        val fadeInColor = FragmentHost.resolveColor(
                            fragmentHost.binding().root.context, R.attr.welritec_checkbox_fade_in_checked_tint
                        )
                        val fadeOutColor = FragmentHost.resolveColor(
                            fragmentHost.binding().root.context,
                            R.attr.welritec_checkbox_fade_out_checked_tint
                        )
                        fragmentHost.animateToggle(
                            enterAlpha,
                            enterScale,
                            FragmentHostAction(fragmentHost, 6),
                            AnimationCallbacks.ON_ENTER_END,
                            fadeInColor,
                            fadeOutColor
                        )
                    }
                }
            }
            2 -> {
                val state: PaymentViewState = p1 as PaymentViewState
                // An error state leaves the current views untouched.
                if (state.paymentState is PaymentRequestError) return
                // Success and retry both count as done, which shows the loading view and hides the
                // content; any other non-error state shows the content. The loading message is
                // hidden when loadingUserMessage is null.
                val isPaymentDone = listOf(
                    PaymentRequestSuccess,
                    PaymentRequestRetry
                ).contains(state.paymentState)

                val paymentFragment = a as PaymentFragment
                TransitionManager.beginDelayedTransition(
                    paymentFragment.binding().container,
                    paymentFragment.transition.value
                )
                paymentFragment.binding().loading.root.visibility =
                    if (isPaymentDone) VISIBLE else GONE
                paymentFragment.binding().content.visibility =
                    if (isPaymentDone) GONE else VISIBLE

                (paymentFragment.binding().loading.message as TextView).text = state.loadingUserMessage
                (paymentFragment.binding().loading.message as TextView).visibility =
                    if (state.loadingUserMessage == null) GONE else VISIBLE

                // As in mode 1, brand info is rebound using the fragment's current loading state.
                BrandInfoBinder.bind(
                    paymentFragment.binding().invoiceDetails,
                    paymentFragment.loadingState.value,
                    state.invoice,
                    state.needToLoadBrandInfo,
                    state.isSandbox
                )
            }
            3 -> {
                val state: PaymentStatus = p1 as PaymentStatus
                val repo: h_2 =
                    a as h_2
                // The trace ID view is shown only when showTraceId is set, but its text is updated
                // whether or not it is visible.
                repo.j().traceIdView.also {
                    it.visibility = if (state.showTraceId) VISIBLE else GONE
                    repo.j().traceIdView.text = state.traceId
                }
                // showAdditionalTitle swaps the main title label for the additional title label,
                // and the additional info block follows the additional label.
                repo.j().title.titleLabel.visibility =
                    if (state.showAdditionalTitle) GONE else VISIBLE
                repo.j().title.additionalTitleLabel.visibility =
                    if (state.showAdditionalTitle) VISIBLE else GONE
                (repo.j().title.additionalInfo as CardSavingTitleBinding).root.visibility =
                    if (state.showAdditionalTitle) VISIBLE else GONE
                // View.VISIBLE is 0, so this separate block appears only when showAdditionalTitle
                // is set and the title root is not visible.
                repo.j().additionalTitle.root.visibility =
                    if (state.showAdditionalTitle && repo.j().title.root.visibility != 0) VISIBLE else GONE
            }
            else -> {
                val state: WebPaymentViewState = p1 as WebPaymentViewState

                val fragment: WebPaymentFragment = a as WebPaymentFragment
                val showLoading: Boolean = state.webPaymentState is Loading
                // Both Error and Idle show the error view, while Loading shows only the loading
                // view; any other state shows neither.
                val showError: Boolean = state.webPaymentState is Error ||
                        state.webPaymentState == ui.payment.flow.Idle

                TransitionManager.beginDelayedTransition(
                    fragment.binding().container,
                    fragment.transition.value
                )

                fragment.binding().loading.root.visibility =
                    if (showLoading) VISIBLE else GONE
                fragment.binding().error.root.visibility =
                    if (showError) VISIBLE else GONE
                // The sandbox marker sits inside the error view, so it is seen only while the
                // error view is shown.
                fragment.binding().error.sandbox.root.visibility =
                    if (state.isSandbox) VISIBLE else GONE

                // The message comes only from a Loading state; any other state clears the text and
                // hides the message.
                val userMessage = (state.webPaymentState as? Loading)?.userMessage
                (fragment.binding().loading.message as TextView).text = userMessage
                (fragment.binding().loading.message as TextView).visibility =
                    if (userMessage == null) GONE else VISIBLE

                // On Success the state is reset to Idle through the view model before the link
                // opens. The ACTION_VIEW intent then hands actionLink to whichever activity
                // handles it, and startActivity throws ActivityNotFoundException if none does.
                if (state.webPaymentState == ui.payment.flow.Success) {
                    fragment.viewModel().dispatch(MultiCaseAction(26, ui.payment.flow.Idle))
                    fragment.startActivity(
                        Intent(
                            Intent.ACTION_VIEW, Uri.parse(
                                state
                                    .actionLink
                            )
                        )
                    )
                }
            }
        }
    }
}
