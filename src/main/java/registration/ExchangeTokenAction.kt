/*
 * Exchanges a token for the named provider and triggers a push sync only when that exchange
 * succeeds, then returns the exchange result.
 */
package registration

import services.Dependencies

internal suspend fun exchangeTokenAction(deps: Dependencies, providerName: String) =
        kotlin.run {
            val result = deps.registry.exchangeToken(providerName)
            if (result.isSuccess) {
                deps.remoteSource.syncPush()
            }
            result
        }
