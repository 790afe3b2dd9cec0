/*
 * Builds a transaction step that puts one of four screens in place, chosen by an integer type and
 * given optional arguments. Each branch first calls applyAnimations on the transaction and then
 * hands the arguments and fragment class to h.
 */
package app.welritec.navigation

import android.os.Bundle
import androidx.fragment.app.BackStackRecord
import app.welritec.common.Bundles
import app.welritec.details.DetailsFragment
import app.welritec.result.ResultFragment
import app.welritec.selection.SelectionFragment
import ui.screens.bindings.BindingsFragment
import app.welritec.navigation.WelritecNavigator.Companion.applyAnimations

class ScreenTransaction(
    private val navigator: WelritecNavigator,
    private val arguments: Bundle?,
    private val screenType: Int
) : Function1<BackStackRecord, Unit> {

    // screenType picks the screen that replaces the current one
    override fun invoke(transaction: BackStackRecord) {
        // Values 0, 1 and 2 map to BindingsFragment, DetailsFragment and SelectionFragment;
        // anything else, such as 6, falls through to ResultFragment.
        when (this.screenType) {
            0 -> {
                applyAnimations(this.navigator, transaction)
                transaction.h(this.arguments ?: Bundles.bundleOf(), BindingsFragment::class.java)
            }
            1 -> {
                applyAnimations(this.navigator, transaction)
                // Unlike the other branches, a null Bundle is passed through here as is instead of
                // being replaced by an empty one.
                transaction.h(this.arguments, DetailsFragment::class.java)
            }
            2 -> {
                applyAnimations(this.navigator, transaction)
                transaction.h(this.arguments ?: Bundles.bundleOf(), SelectionFragment::class.java)
            }
            else -> {
                applyAnimations(this.navigator, transaction)
                transaction.h(
                    this.arguments ?: Bundles.bundleOf(),
                    ResultFragment::class.java
                )
            }
        }
    }
}
