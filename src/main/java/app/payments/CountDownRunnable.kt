/*
 * The error is ignored: success and failure alike count the latch down by one, so a waiter is
 * released either way.
 */
package app.payments

import app.task.CompletionListener
import java.util.concurrent.CountDownLatch

/**
 * Counts [target], a latch, down once the task it listens to completes, however it completes
 * (CompletableTask.awaitResult waits on it).
 */
class CountDownRunnable(val kind: Int, val target: Any?) : CompletionListener {
    override fun onComplete(error: Throwable?) {
        (target as CountDownLatch).countDown()
    }
}
