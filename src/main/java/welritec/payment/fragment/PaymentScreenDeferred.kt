package welritec.payment.fragment

import androidx.transition.Fade
import com.bumptech.glide.Glide

/**
 * Ленивые зависимости экрана оплаты: для `kind == 0` — анимация появления
 * содержимого экрана, для остальных значений — Glide для контекста фрагмента.
 */
internal class PaymentScreenDeferred(
    private val fragment: PaymentFragment,
    private val kind: Int,
) : Function0<Any> {

    /**
     * Any kind other than 0 yields Glide, so an unexpected kind value silently returns a Glide
     * request manager, not a transition.
     */
    override fun invoke(): Any = when (kind) {
        0 -> Fade(Fade.IN).apply {
            addTarget(fragment.binding.invoiceDetails.icon)
            addTarget(fragment.binding.invoiceDetails.title)
            addTarget(fragment.binding.invoiceDetails.description)
            addTarget(fragment.binding.divider)
            addTarget(fragment.binding.paymentWays.container)
            addTarget(fragment.binding.payButton)
            // The fade lasts 300 ms and only animates the six targets added above; other views
            // appear without the fade.
            setDuration(300L)
        }
        else -> Glide.with(fragment.requireContext())
    }
}
