package app.push.availability

import app.task.DeferredResolver
import kotlinx.coroutines.CoroutineScope

/**
 * Runs the host service check for a package and passes its result to the deferred.
 */
internal class HostAvailabilityCheck(
    private val callback: DeferredResolver<Any?>,
    private val checker: KeyConfig,
    private val packageName: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Both outcomes of the host check reach the deferred, so a waiter is never left pending
        // when checkHost returns.
        checker.hostService.checkHost(packageName)
            .onSuccess { callback.complete(it) }
            .onFailure { callback.completeExceptionally(it) }
    }
}
