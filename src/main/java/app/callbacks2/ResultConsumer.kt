package app.callbacks2

import app.task.DeferredResolver
import kotlin.jvm.internal.Lambda

/**
 * Передаёт полученное значение в [resolver]: для [kind] 0 и 2 как ошибку,
 * в остальных случаях как результат.
 */
class ResultConsumer(
    val resolver: DeferredResolver,
    val kind: Int,
) : Lambda<Unit>(1), (Any?) -> Unit {

    /**
     * Kinds 0 and 2 cast value to Throwable, so a non-Throwable there throws ClassCastException
     * instead of rejecting. Every other kind, including negative ones, resolves with the value as
     * is, null included.
     */
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                val error = value as Throwable
                resolver.completeExceptionally(error)
            }

            1 -> resolver.complete(value)

            2 -> {
                val error = value as Throwable
                resolver.completeExceptionally(error)
            }

            else -> resolver.complete(value)
        }
    }
}
