/*
 * Supplies coroutine dispatchers to a Firebase component container. Each factory instance carries
 * a type code, and create looks up the Executor registered under the matching qualifier annotation
 * and wraps it with asCoroutineDispatcher. The companion object holds one shared factory for each
 * code from 0 to 3.
 */
package sdk.util

import com.google.firebase.annotations.concurrent.Background
import com.google.firebase.annotations.concurrent.Blocking
import com.google.firebase.annotations.concurrent.Lightweight
import com.google.firebase.annotations.concurrent.UiThread
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory
import com.google.firebase.components.Qualified
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executor

class ExecutorFactory(
    val type: Int
) : ComponentFactory<Any?> {

    companion object {
        val defaultExecutor = ExecutorFactory(0)
        val ioExecutor = ExecutorFactory(1)
        val blockingExecutor = ExecutorFactory(2)
        val backgroundExecutor = ExecutorFactory(3)
    }

    override fun create(container: ComponentContainer): Any? {
        // Code 0 maps to Background, 1 to Lightweight and 2 to Blocking. Every other value maps to
        // UiThread, including 3, which backgroundExecutor uses.
        return when (type) {
            0 -> container.get(Qualified(Background::class.java, Executor::class.java))
                .let { (it as Executor).asCoroutineDispatcher() }
            1 -> container.get(Qualified(Lightweight::class.java, Executor::class.java))
                .let { (it as Executor).asCoroutineDispatcher() }
            2 -> container.get(Qualified(Blocking::class.java, Executor::class.java))
                .let { (it as Executor).asCoroutineDispatcher() }
            else -> container.get(Qualified(UiThread::class.java, Executor::class.java))
                .let { (it as Executor).asCoroutineDispatcher() }
        }
    }
}
