// Stand-in for the RuStore billing SDK, which no registry serves: a plain one, with only the members
// that com.e1c.mobile.inappbilling.rustore.InAppPurchaseManagerImpl calls.
package schedulers

import app.dispatch2.TaskRunner
import java.util.concurrent.Executors

object SchedulerProvider {
    private val pool = Executors.newCachedThreadPool()

    /** Runs each task on a background thread. */
    @JvmStatic
    fun background(): TaskRunner = TaskRunner { task -> pool.execute { task.invoke() } }
}
