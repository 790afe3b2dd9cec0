/*
 * Supplies lazily created dependencies for the token-deletion worker through two shared instances:
 * workerFactory builds a TokenExpiryUseCase from ServiceLocator, and loggerFactory builds a
 * logger.
 */
package push.worker

import app.ipc.PushLoggerHolder
import app.ipc.ServiceLocator
import com.vk.push.common.DefaultLogger
import push.tokenexpiry.TokenExpiryUseCase

// kind 0 builds the token expiry use case, any other kind builds the worker's logger
class DeleteTokenWorkerFactory(private val kind: Int) : () -> Any {
    override fun invoke(): Any = when (kind) {
        0 -> {
            val tokenStore = ServiceLocator.tokenStore()
            TokenExpiryUseCase(
                tokenExpirer = ServiceLocator.packagesRepository.value,
                tokenStore = tokenStore,
                deviceId = ServiceLocator.deviceId()
            )
        }
        else -> {
            // With no config set, a DefaultLogger creates the logger instead.
            val config = PushLoggerHolder.config
            (config?.loggerFactory ?: DefaultLogger("VkpnsClientSdk")).createLogger("DeleteTokenWorker")
        }
    }

    companion object {
        val workerFactory = DeleteTokenWorkerFactory(0)
        val loggerFactory = DeleteTokenWorkerFactory(1)
    }
}
