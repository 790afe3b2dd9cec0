package app.push.availability

import app.task.DeferredResolver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Launches a check for the package on the scope: kind 0 runs [HostAvailabilityCheck],
 * any other kind runs [TestPushAvailabilityCheck].
 */
internal class PushCheckLauncher(
    private val scope: CoroutineScope,
    private val checker: KeyConfig,
    private val packageName: String,
    private val kind: Int
) : (DeferredResolver<Any?>) -> Unit {

    override fun invoke(callback: DeferredResolver<Any?>) {
        when (kind) {
            // The check runs asynchronously; invoke returns before the deferred is completed.
            0 -> scope.launch(block = HostAvailabilityCheck(callback, checker, packageName))
            else -> scope.launch(block = TestPushAvailabilityCheck(callback, checker, packageName))
        }
    }
}
