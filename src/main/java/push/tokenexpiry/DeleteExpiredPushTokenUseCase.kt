/*
 * Bundles the token repository, feature manager, a tagged logger and a coroutine scope, which the
 * cleanup continuation reads when scheduling token deletion.
 */
package push.tokenexpiry

import com.vk.push.common.Logger
import com.vk.push.core.feature.FeatureManager
import kotlinx.coroutines.CoroutineScope
import nb.J_2
import push.token.Dependencies

internal class DeleteExpiredPushTokenUseCase(
    val tokenRepository: Dependencies,
    val featureManager: FeatureManager,
    logger: Logger
) {

    val scope = CoroutineScope(J_2.b)
    val logger = logger.createLogger("DeleteExpiredPushTokenUseCase")
}
