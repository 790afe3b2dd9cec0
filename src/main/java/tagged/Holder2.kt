package tagged

/**
 * Hands a task's outcome on: target is the settable future that TaskRunnable (kind 4) completes
 * with the result of a callable, or with the exception that it threw.
 */
class Holder2(@JvmField val target: Any?)
