/*
 * Bundles the Android context, the finish-code receiver and the display-mode helper passed in at
 * construction with a logger that each instance creates for itself.
 */
package sdk.display

import android.content.Context
import app.codec.LoggerFactory
import app.codec.ProfileCallbackAdapter
import app.payment.flow.FinishCodeReceiver
import app.util.MultiPurposeHelper

class ViewComponents(
    val appContext: Context,
    val finishCodeReceiver: FinishCodeReceiver,
    val displayMode: MultiPurposeHelper,
    loggerFactory: LoggerFactory
) {
    val logger = ProfileCallbackAdapter()
}
