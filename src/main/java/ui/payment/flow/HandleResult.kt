package ui.payment.flow

import errors.ErrorState
import paymentaction.RedirectAction

/**
 * A success without a redirect action becomes an ErrorState with no cause; a failure becomes one
 * with its error.
 */
internal suspend fun WebPaymentViewModel.handleResult() {
    confirmPaymentUseCase().onSuccess { confirmResult ->
        // Only a redirect action carries a link to open; anything else is treated as an error
        when (val action = confirmResult.paymentAction) {
            is RedirectAction -> openLink(action.link)
            else -> updateState(ErrorState(null, false))
        }
    }.onFailure { error ->
        updateState(ErrorState(error, false))
    }
}
