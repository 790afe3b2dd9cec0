/*
 * Builds a new IpcClient around the shared ipcConnection value on each invocation; both branches
 * are identical, so clusterType does not change the result.
 */
package app.ipc

import push.tokenexpiry.IpcClient

class IpcClientProvider(
    private val clusterType: Int
) : Function0<Any> {
    override fun invoke(): Any {
        return when (clusterType) {
            0 -> {
                IpcClient(ActionModePreDrawListener.ipcConnection.value)
            }
            else -> {
                IpcClient(ActionModePreDrawListener.ipcConnection.value)
            }
        }
    }
    companion object {
        val primary = IpcClientProvider(0)
        val secondary = IpcClientProvider(1)
    }
}
