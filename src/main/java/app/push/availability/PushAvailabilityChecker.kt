/*
 * Starts a push availability check and gives the caller a CompletableTask that completes when the
 * check does. checkAvailability builds a ScopeLauncher over the scope and this checker. It starts
 * the launcher with a DeferredResolver wrapping a new task, then attaches a completion callback
 * before it returns the task.
 */
package app.push.availability

import app.callbacks.ScopeCallback
import app.executors.ScopeExecutorCallback
import app.launchers.ScopeLauncher
import app.task.CompletableTask
import app.task.DeferredResolver
import com.vk.push.common.Logger
import com.vk.push.core.domain.usecase.CheckHostsAvailabilityUseCase
import java.util.concurrent.Executor
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asExecutor

/**
 * checkHostsAvailability and logger are public because PushAvailabilityCoroutine reads both while
 * it runs the check for this checker.
 */
internal class PushAvailabilityChecker(
    private val scope: CoroutineScope,

    val checkHostsAvailability: CheckHostsAvailabilityUseCase,
    rootLogger: Logger
) : CallbackDispatcher {

    val logger: Logger = rootLogger.createLogger(this)

    @OptIn(ExperimentalStdlibApi::class)
    override fun checkAvailability(): CompletableTask {
        logger.info("Check push availability")
        val launcher = ScopeLauncher(scope, 2, this)
        val task = CompletableTask()
        launcher.invoke(DeferredResolver<Unit>(task))
        // The completion callback runs on the scope's dispatcher when the scope has one.
        val executor: Executor? = scope.coroutineContext[CoroutineDispatcher]?.asExecutor()
        if (executor == null) {
            task.addCallback(ScopeCallback(scope, 9), null)
        } else {
            task.addCallback(ScopeExecutorCallback(scope, 9), executor)
        }
        return task
    }
}
