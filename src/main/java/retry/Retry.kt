/*
 * Function object over an IPC client: each invocation logs the request through the client's
 * logger, then cancels it as a Future, interrupting it if it is already running.
 */
package retry

import com.vk.push.core.ipc.BaseIPCClient
import java.util.concurrent.Future

/**
 * What becomes of a VK push IPC client's requests that still wait for its binding, handed to each
 * of them by TaskRunnable (kind 20). Kind 1 is used once binding was given up: each request is
 * cancelled, as no service will answer it.
 */
class Retry(@JvmField val client: BaseIPCClient, @JvmField val kind: Int) : (Any?) -> Unit {

    override fun invoke(request: Any?) {
        client.logger.warn("No binding, request cancelled: $request")
        (request as Future<*>).cancel(true)
    }
}
