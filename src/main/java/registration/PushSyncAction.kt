/*
 * Runs a push sync and returns Unit when variant is 0; any other variant fetches the push token
 * instead.
 */
package registration

import services.Dependencies

internal suspend fun pushSyncAction(variant: Int, deps: Dependencies): Any = when (variant) {
        0 -> {
            deps.remoteSource.syncPush()
            Unit
        }
        else -> deps.remoteSource.fetchPushToken()
    }
