/*
 * Gates the start of payment behind device authentication. When both the constructor flag and the
 * feature flag are on, it runs the authenticator and either goes on to loadPaymentState or routes
 * to the payment error screen with a message matched to the kind of failure.
 */
package welritec.payment.fragment

import com.obvator.welritec.paylibnative.ui.R
import com.obvator.welritec.paylibnative.ui.common.ErrorReason
import com.obvator.welritec.paylibnative.ui.common.view.ButtonText
import com.obvator.welritec.paylibnative.ui.routing.ErrorAction
import com.obvator.welritec.paylibnative.ui.screens.paymenterror.ErrorMessage
import com.obvator.welritec.paylibnative.ui.screens.paymenterror.PaymentErrorFragmentParameters
import deviceauth.DeviceAuthAttemptsExceeded
import deviceauth.DeviceAuthCancelled
import deviceauth.DeviceAuthFailure
import deviceauth.DeviceAuthSuccess
import deviceauth.DeviceNotSecure

/**
 * Если это включено в конфигурации, проверяет пользователя через device-auth
 * перед запуском оплаты; при неудаче показывает экран ошибки.
 */
@Suppress("NestedBlockDepth", "MagicNumber")
internal class DeviceAuthResultHandler(
    private val requiresDeviceAuth: Boolean,
    private val viewModel: PaymentViewModel,
    private val fragment: PaymentFragment,
) {

    suspend fun handle() {
        // Authentication is skipped unless both flags are set. If featureFlags() returns null, the
        // ?. call yields null, which is not true, so payment starts directly.
        if (!requiresDeviceAuth ||
            viewModel.config.featureFlags()?.optBoolean("device_auth_on_card_payment") != true
        ) {
            viewModel.loadPaymentState()
            return
        }
        val deviceAuthTitle = fragment.getString(R.string.welritec_native_device_auth_prompt_title)
        val cancelButtonText = fragment.getString(R.string.welritec_native_payment_cancel)
        // On success, control goes into the same loadPaymentState path used when authentication is
        // skipped.
        when (val res = viewModel.deviceAuthenticator.authenticate()) {
            is DeviceAuthSuccess -> viewModel.loadPaymentState()
            is DeviceAuthFailure -> {
                // This when has no else branch, so it compiles only while these three cases cover
                // every DeviceAuthFailure; a new failure type needs its own message resource here.
                val errorTextRes = when (res) {
                    is DeviceNotSecure -> R.string.welritec_native_device_auth_error_device_not_secure
                    is DeviceAuthCancelled -> R.string.welritec_native_device_auth_error_cancelled
                    is DeviceAuthAttemptsExceeded -> R.string.welritec_native_device_auth_error_max_attempts_reached
                }
                val errorText = fragment.getString(errorTextRes)
                // The error screen gets only the chosen text, a single close button and
                // UNHANDLED_FORM_ERROR as the reason. Payment is not started on this path.
                val parameters = PaymentErrorFragmentParameters(
                    interceptor = ErrorMessage.Text(errorText, null, null),
                    firstButtonAction = ErrorAction(4, ButtonText.Close),
                    reason = ErrorReason.UNHANDLED_FORM_ERROR,
                )
                viewModel.router.showPaymentError(parameters)
            }
        }
    }
}
