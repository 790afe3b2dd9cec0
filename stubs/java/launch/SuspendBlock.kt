// Stand-in for the RuStore billing SDK, which no registry serves: a plain one, with only the members
// that com.e1c.mobile.inappbilling.rustore.InAppPurchaseManagerImpl calls.
// The suspending requests of the SDK and the two ways the manager runs them: as a task in a
// coroutine scope (TaskLauncher), or as the value of a single (SuspendSource).
package launch

import app.task.DeferredResolver
import app.task.TaskCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

interface SuspendBlock {
    suspend fun invoke(): Any?
}

/** Runs the block in the scope and hands its value or its error to the resolver of a task. */
class TaskLauncher(val scope: CoroutineScope, val block: SuspendBlock) : (DeferredResolver) -> Unit {
    override fun invoke(resolver: DeferredResolver) {
        scope.launch { TaskCoroutine(this, resolver) { block.invoke() } }
    }
}

/** Runs the block on the calling thread, for a single that subscribes to it. */
class SuspendSource(val block: SuspendBlock) : () -> Any? {
    override fun invoke(): Any? = runBlocking { block.invoke() }
}
