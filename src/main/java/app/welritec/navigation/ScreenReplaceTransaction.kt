/*
 * Builds a transaction step that swaps in one of two screens chosen by an integer type, calling
 * applyAnimations on the transaction first in both cases.
 */
package app.welritec.navigation

import androidx.fragment.app.BackStackRecord
import app.welritec.common.Bundles
import app.welritec.start.StartFragment
import app.welritec.status.StatusFragment
import app.welritec.navigation.WelritecNavigator.Companion.applyAnimations

class ScreenReplaceTransaction(
    private val navigator: WelritecNavigator,
    private val screenType: Int
) : Function1<BackStackRecord, Unit> {

    override fun invoke(transaction: BackStackRecord) {
        // Only 0 selects StartFragment with an empty bundle; any other value, for example 1 or -1,
        // selects StatusFragment with null arguments.
        when (this.screenType) {
            0 -> {
                applyAnimations(this.navigator, transaction)
                transaction.h(Bundles.bundleOf(), StartFragment::class.java)
            }
            else -> {
                applyAnimations(this.navigator, transaction)
                transaction.h(null, StatusFragment::class.java)
            }
        }
    }
}
