/*
 * Serialises blocks on top of another dispatcher: a dispatch while idle starts one worker there
 * carrying its block, and dispatches during that run wait in the queue until poll finds it empty.
 */
package tasks

import app.events.DeferredTask
import kotlinx.coroutines.CoroutineDispatcher
import kotlin.coroutines.CoroutineContext

/**
 * Runs what is dispatched to it one at a time and in order, on [dispatcher]: one worker (a
 * DeferredTask of kind 2) drains the queue, and a new worker starts only when none is running.
 */
class TaskQueue(val dispatcher: CoroutineDispatcher) : CoroutineDispatcher()
{
    private val queue = ArrayDeque<Runnable>()

    private var running = false

    override fun dispatch(context: CoroutineContext, block: Runnable)
    {
        synchronized(queue)
        {
            if (running)
            {
                queue.addLast(block)
                return
            }
            running = true
        }
        dispatcher.dispatch(this, DeferredTask(this, block, 2, false))
    }

    // The next task, or null once the queue is empty; the worker that gets null has ended.
    fun poll(): Runnable?
    {
        synchronized(queue)
        {
            val next = queue.removeFirstOrNull()
            // Cleared under the lock that dispatch checks, so a block arriving just after either
            // joins a worker still polling or starts a new one, never neither.
            if (next == null) running = false
            return next
        }
    }
}
