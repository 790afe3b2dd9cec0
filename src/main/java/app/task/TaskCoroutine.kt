package app.task

import kotlinx.coroutines.CoroutineScope

/**
 * Runs [block] and hands its value or its error to [resolver].
 */
internal suspend fun TaskCoroutine(
    scope: CoroutineScope,
    resolver: DeferredResolver,
    block: suspend () -> Any?,
) {
    // runCatching also catches CancellationException, so cancellation is reported as a failure.
    val result = runCatching { block() }
    result.onSuccess { resolver.complete(it) }
    result.onFailure { resolver.completeExceptionally(it) }
}
