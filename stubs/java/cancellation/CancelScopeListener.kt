// Stand-in for the RuStore billing SDK, which no registry serves: a plain one, with only the members
// that com.e1c.mobile.inappbilling.rustore.InAppPurchaseManagerImpl calls.
package cancellation

import app.task.CompletionListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/** Cancels the scope that ran a task once the task is done. */
class CancelScopeListener(val scope: CoroutineScope) : CompletionListener {
    override fun onComplete(error: Throwable?) = scope.cancel()
}
