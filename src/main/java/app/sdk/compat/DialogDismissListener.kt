/*
 * Closes the owning AuthFragment whenever its dialog is dismissed, whatever caused the dismissal.
 */
package app.sdk.compat

import android.content.DialogInterface

internal class DialogDismissListener(
    private val origin: AuthFragment
) : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface?) {
        /*
        close fragment
         */
        origin.close()
    }
}
