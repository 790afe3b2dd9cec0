/*
 * One coroutine body whose behaviour is chosen by an integer kind, which the constructor sets.
 * Target and source are stored untyped and cast back inside invoke.
 */
package app.push.availability

import app.hostapps.HostAppsSource
import app.push.errors.PushUnavailableError
import app.task.DeferredResolver
import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine body with two variants: kind 0 checks push availability and reports it to a
 * deferred result, any other kind checks whether a host app package is installed.
 */
internal class PushAvailabilityCoroutine private constructor(
    private val kind: Int,
    private val target: Any?,
    private val source: Any?
) : suspend (CoroutineScope) -> Any {

    constructor(packageName: String, hostAppsSource: HostAppsSource) : this(1, packageName, hostAppsSource)

    constructor(deferred: DeferredResolver<Unit>, checker: PushAvailabilityChecker) : this(0, deferred, checker)

    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope): Any = when (kind) {
        0 -> {
            // These casts hold because the private primary constructor means only the
            // DeferredResolver and PushAvailabilityChecker constructor can set kind 0.
            val deferred = target as DeferredResolver<Unit>
            val checker = source as PushAvailabilityChecker
            val isAvailable = checker.checkHostsAvailability.invoke()
            val logger = checker.logger
            val result: Result<Unit> = if (isAvailable) {
                logger.info("Push is available")
                Result.success(Unit)
            } else {
                logger.info("Push is unavailable")
                Result.failure(PushUnavailableError("Push is unavailable, need to install host app", 0))
            }
            // Nothing is thrown here. When the check returns false, the deferred completes
            // exceptionally with PushUnavailableError, and the coroutine returns Unit in both
            // cases.
            result
                .onSuccess { deferred.complete(it) }
                .onFailure { deferred.completeExceptionally(it) }
            Unit
        }

        else -> {
            val packagesRepository = (source as HostAppsSource).packagesRepository
            val packageName = target as String
            val isAppInstalled = packagesRepository.checkAppInstalled(packageName)
            // Pairs the name with the flag, so an installed package "x" gives Pair("x", true) and
            // the caller can tell which package the answer is for.
            Pair(packageName, isAppInstalled)
        }
    }
}
