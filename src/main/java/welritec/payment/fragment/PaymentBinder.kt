package welritec.payment.fragment

import com.obvator.welritec.paylibnative.ui.databinding.WelritecNativeFragmentPaymentBinding

/**
 * Фабрика view binding для экрана оплаты.
 */
internal object PaymentBinder {
    /**
     * A function reference, so each screen inflates through the same bind call without holding a
     * binding instance.
     */
    val binder = WelritecNativeFragmentPaymentBinding::bind
}
