/*
 * A JvmField constant, so Java code reads Holder8.timeUnit directly as seconds.
 */
package updates

import java.util.concurrent.TimeUnit

/**
 * The unit of the update intervals in the settings of the remote config caches (TaskRunnable
 * kind 25).
 */
object Holder8 {
    @JvmField
    val timeUnit: TimeUnit = TimeUnit.SECONDS
}
