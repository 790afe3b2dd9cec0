/*
 * Forwards client registration for an app id and client id straight to the registry and returns
 * its result.
 */
package registration

import com.vk.push.common.clientid.ClientId
import services.Dependencies

internal suspend fun registerClientAction(
        deps: Dependencies,
        appId: String,
        clientId: ClientId,
    ) =
        deps.registry.registerClient(appId, clientId)
