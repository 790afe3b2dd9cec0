/*
 * Builds a transaction step that opens UpdateFragment, adding a flag for whether the update was
 * started manually to the arguments it passes along.
 */
package app.welritec.navigation

import android.os.Bundle
import androidx.fragment.app.BackStackRecord
import app.welritec.update.UpdateFragment
import app.welritec.navigation.WelritecNavigator.Companion.applyAnimations

class ManualUpdateTransaction(
    private val navigator: WelritecNavigator,
    private val arguments: Bundle?,
    private val manualUpdate: Boolean
) : Function1<BackStackRecord, Unit> {

    override fun invoke(transaction: BackStackRecord) {
        applyAnimations(this.navigator, transaction)
        // A non-null Bundle from the caller is the same object that receives the flag, so the
        // caller's Bundle gains the manual_update entry too; otherwise an empty one is created.
        val newArguments = this.arguments ?: Bundle()
        newArguments.putBoolean("manual_update", this.manualUpdate)
        transaction.h(
            newArguments,
            UpdateFragment::class.java
        )
    }
}
