/*
 * Runs registerClientAction inside a RetryInterceptor built with deps.logger and returns whatever
 * that interceptor's invoke yields.
 */
package registration

import retry.RetryInterceptor
import com.vk.push.common.clientid.ClientId
import services.Dependencies

internal suspend fun registerWithRetryAction(
        deps: Dependencies,
        appId: String,
        clientId: ClientId,
    ) =
        RetryInterceptor(deps.logger).invoke {
            registerClientAction(deps, appId, clientId)
        }
