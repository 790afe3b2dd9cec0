/*
 * Flow collector that writes view states onto a screen's bindings. Kind picks the cast applied to
 * both the owner and each emitted value: 0 for the bank list, 1 for phone-number entry, 2 for
 * SMS-code confirmation, and anything else for a card widget. emit runs once for each state the
 * flow delivers, so branches 0–2 set every view they touch on each call instead of relying on
 * earlier states. Equality and hashing both go through the delegate built by getFunctionDelegate.
 */
package ui.screens.bindings

import android.text.InputFilter
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import kotlinx.coroutines.flow.FlowCollector
import ui.card.viewobjects.CardWidgetStateVO
import ui.mobileb.MobileBViewState
import ui.mobileb.TextInputViewModel
import ui.DisabledState
import ui.mobileconfirm.ErrorMessage
import ui.mobileconfirm.MobileConfirmationViewState
import ui.Presenter
import ui.mobileconfirm.SpannableText
import ui.StringText
import ui.util.applyStyle

/**
 * Precondition: owner must have the type that kind expects, because emit and getFunctionDelegate
 * both cast it unchecked and throw ClassCastException otherwise.
 */
class StateCollector(val kind: Int, val owner: Any) : FlowCollector<Any?> {

    // Reference to the render function this collector forwards states to; used for equality.
    fun getFunctionDelegate(): kotlin.jvm.internal.a_2 = when (kind) {
        // These cases mirror emit's branches one for one, so adding a kind needs a matching case
        // in both.
        0 -> kotlin.jvm.internal.a_2(
            2, IceServer::class.java, owner as IceServer, "renderViewState",
            "renderViewState(Lcom/obvator/welritec/paylibnative/ui/screens/banks/BanksViewState;)V"
        )
        1 -> kotlin.jvm.internal.a_2(
            2, TextInputViewModel::class.java, owner as TextInputViewModel, "renderViewState",
            "renderViewState(Lcom/obvator/welritec/paylibnative/ui/screens/mobileb/MobileBViewState;)V"
        )
        2 -> kotlin.jvm.internal.a_2(
            2, Presenter::class.java, owner as Presenter, "renderViewState",
            "renderViewState(Lcom/obvator/welritec/paylibnative/ui/screens/mobileconfirm/MobileConfirmationViewState;)V"
        )
        else -> kotlin.jvm.internal.a_2(
            2, com.obvator.welritec.paylibnative.ui.widgets.card.c_2::class.java,
            owner as com.obvator.welritec.paylibnative.ui.widgets.card.c_2, "renderCardWidgetState",
            "renderCardWidgetState(Lcom/obvator/welritec/paylibnative/ui/widgets/card/viewobjects/CardWidgetStateVO;)V"
        )
    }

    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                // The value must be a BanksViewState; null or any other type throws here.
                val state = value as BanksViewState
                val screen = owner as IceServer
                // Loading, placeholder and list visibility each follow one state subtype, so a
                // state matching none of them hides all three.
                screen.binding.loading.root.isVisible = state is BankInfoJsonSerializer
                // The plain and additional titles are complementary, so exactly one shows, and the
                // additional info row follows the additional title.
                screen.binding.title.titleLabel.isVisible = !state.showAdditionalTitle()
                screen.binding.title.additionalTitleLabel.isVisible = state.showAdditionalTitle()
                screen.binding.title.additionalInfo.root.isVisible = state.showAdditionalTitle()
                screen.binding.placeholder.isVisible = state is BankInfoJson
                screen.binding.banksList.isVisible = state is ListState
                // A non-list state submits an empty list, which clears banks left in the adapter
                // by an earlier list state.
                screen.adapter.submitList((state as? ListState)?.banks.orEmpty())
            }

            1 -> {
                val state = value as MobileBViewState
                val screen = owner as TextInputViewModel
                // isInvisible keeps the close button's space in the layout, so the title does not
                // shift while loading.
                screen.binding.title.closeButton.root.isInvisible = state.isLoading
                screen.binding.title.titleLabel.isVisible = !state.showAdditionalTitle
                screen.binding.title.additionalTitleLabel.isVisible = state.showAdditionalTitle
                screen.binding.title.additionalInfo.root.isVisible = state.showAdditionalTitle

                // A null disclaimer clears the text and hides the view; the error below follows
                // the same pattern.
                screen.binding.phoneDisclaimer.text = state.disclaimer
                screen.binding.phoneDisclaimer.isVisible = state.disclaimer != null

                screen.binding.phoneError.text = state.error
                screen.binding.phoneError.isVisible = state.error != null
                // The second attribute highlights the input while an error is shown
                applyStyle(screen.binding.phoneInput, if (state.error != null) 2130969593 else 2130969592)

                screen.binding.loading.root.isVisible = state.isLoading

                // Loading overrides the state's own flag, e.g. isContinueEnabled true with
                // isLoading true gives a disabled button.
                screen.binding.continueButton.isEnabled = state.isContinueEnabled && !state.isLoading
                screen.binding.phoneInput.isEnabled = !state.isLoading

                if (state.isLoading) {
                    // Focus is dropped because the input was just disabled for the duration of
                    // loading.
                    screen.binding.phoneInput.clearFocus()
                }

                // This runs after the isEnabled writes above, so alpha sees the fresh values:
                // loading dims all four views to 0.4, while not loading with continue disabled
                // dims the button (and any other disabled view) to 0.4.
                listOf(
                    screen.binding.phoneDisclaimer,
                    screen.binding.phoneInput,
                    screen.binding.continueButton,
                    screen.binding.phoneError,
                ).forEach { view ->
                    view.alpha = if (state.isLoading) 0.4f else if (view.isEnabled) 1f else 0.4f
                }
            }

            2 -> {
                val state = value as MobileConfirmationViewState
                val screen = owner as Presenter

                screen.binding.loading.root.isVisible = state.isLoading
                // Same title and close-button rules as the phone screen above.
                screen.binding.title.closeButton.root.isInvisible = state.isLoading
                screen.binding.title.titleLabel.isVisible = !state.showAdditionalTitle
                screen.binding.title.additionalTitleLabel.isVisible = state.showAdditionalTitle
                screen.binding.title.additionalInfo.root.isVisible = state.showAdditionalTitle
                screen.binding.enterSms.isEnabled = !state.isLoading
                // Each applyTint call here gets the same flag as the isEnabled write beside it, so
                // keep each pair in step when changing either one.
                Presenter.applyTint(screen.binding.enterSms, !state.isLoading)
                if (state.isLoading) {
                    screen.binding.enterSms.clearFocus()
                }

                // Confirm needs a complete code and no load in progress.
                screen.binding.confirmButton.isEnabled = state.code.isComplete && !state.isLoading

                // Keeps the existing filters and appends a LengthFilter at codeLength, e.g. 6 caps
                // input at six characters.
                screen.binding.enterSms.filters = screen.binding.enterSms.filters.toMutableList().apply {
                    add(InputFilter.LengthFilter(state.codeLength))
                }.toTypedArray()

                // The message type picks the text: SpannableText fills infoText, StringText fills
                // errorText, and null or any other value hides both and sets both texts to null.
                screen.binding.infoText.isVisible = state.message is SpannableText
                screen.binding.infoText.isEnabled = !state.isLoading
                Presenter.applyTint(screen.binding.infoText, !state.isLoading)
                screen.binding.infoText.text = (state.message as? SpannableText)?.text

                screen.binding.errorText.isVisible = state.message is StringText
                screen.binding.errorText.text = (state.message as? StringText)?.text
                screen.binding.errorText.isEnabled = !state.isLoading
                Presenter.applyTint(screen.binding.errorText, !state.isLoading)

                // The SMS field uses the same two style attributes as the phone input, chosen by
                // whether errorText is showing.
                applyStyle(screen.binding.enterSms, if (state.message is StringText) 2130969593 else 2130969592)

                // resendState picks between the button (DisabledState) and the text
                // (ErrorMessage); any other value hides both.
                screen.binding.resendButton.isVisible = state.resendState is DisabledState
                screen.binding.resendButton.isEnabled = !state.isLoading
                Presenter.applyTint(screen.binding.resendButton, !state.isLoading)

                screen.binding.resendText.isEnabled = !state.isLoading
                Presenter.applyTint(screen.binding.resendText, !state.isLoading)

                screen.binding.resendText.isVisible = state.resendState is ErrorMessage
                screen.binding.resendText.text = (state.resendState as? ErrorMessage)?.text
            }

            else -> {
                // This kind accepts null, and a null state leaves the widget unchanged.
                val state = value as CardWidgetStateVO?
                val widget = owner as com.obvator.welritec.paylibnative.ui.widgets.card.c_2
                if (state != null) {
                    widget.d.g.isEnabled = state.isCheckBoxEnabled
                }
            }
        }
    }

    /**
     * Collectors compare only by their delegates, so kind and owner matter just through what
     * getFunctionDelegate builds from them.
     */
    override fun equals(other: Any?) =
        if (other is FlowCollector<*> && other is StateCollector) getFunctionDelegate() == other.getFunctionDelegate() else false

    /**
     * The hash uses the same delegate as equals, which keeps the two consistent.
     */
    override fun hashCode() = getFunctionDelegate().hashCode()
}
