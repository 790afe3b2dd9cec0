/*
 * Zero-argument action tied to the result fragment, where kind chooses the result.
 */
package app.deeplink

import com.bumptech.glide.Glide

class DeeplinkFragmentAction(private val fragment: DeeplinkResultFragment, private val kind: Int) : Function0<Any> {
    override operator fun invoke(): Any =
        when (kind) {
            // Kind 0 closes the payment screen and yields Unit; any other kind returns Glide for
            // the fragment's context.
            0 -> (Unit).also {
                fragment.viewModel.navigator.closePaymentScreen()
            }
            else -> Glide.with(fragment.requireContext())
        }
}
