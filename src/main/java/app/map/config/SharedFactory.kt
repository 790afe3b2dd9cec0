/*
 * Creates library objects on demand: kind 0 returns a new single-thread executor and any other
 * kind returns a new SchedulerImpl.
 */
package app.map.config

import app.scheduler.SchedulerImpl
import java.util.concurrent.Executors
import kotlin.jvm.internal.Lambda

/**
 * Фабрика общих объектов библиотеки: по [kind] создаёт однопоточный
 * исполнитель или планировщик.
 */
class SharedFactory(
    arity: Int,
    val kind: Int,
) : Lambda<Any>(arity), () -> Any {

    /**
     * Every call creates a fresh instance, so a caller that needs one shared executor must keep
     * the result.
     */
    override fun invoke(): Any = when (kind) {
        0 -> Executors.newSingleThreadExecutor()
        else -> SchedulerImpl()
    }

    companion object {
        @JvmField
        val EXECUTOR_FACTORY: SharedFactory = SharedFactory(0, 0)

        @JvmField
        val SCHEDULER_FACTORY: SharedFactory = SharedFactory(0, 1)
    }
}
