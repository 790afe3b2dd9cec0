package app.push.availability

import app.task.DeferredResolver
import kotlinx.coroutines.CoroutineScope

/**
 * Runs the package service check for a package and passes its result to the deferred.
 */
internal class TestPushAvailabilityCheck(
    private val callback: DeferredResolver<Any?>,
    private val checker: KeyConfig,
    private val packageName: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Failures from checkPackage complete the deferred exceptionally rather than being thrown
        // from the coroutine.
        checker.packageService.checkPackage(packageName)
            .onSuccess { callback.complete(it) }
            .onFailure { callback.completeExceptionally(it) }
    }
}
