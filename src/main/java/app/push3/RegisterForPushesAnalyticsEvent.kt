/*
 * Builds the subscribe-for-pushes analytics event from a push token, an elapsed interval, a
 * registration result and a master package name. getParams fills one map, writing the token and
 * interval first and then the result through REGISTRATION_SETTER.
 */
package app.push3

import com.vk.push.common.analytics.BaseAnalyticsEvent
import com.vk.push.core.analytics.setIntervalMs
import com.vk.push.core.analytics.setPushToken
import com.vk.push.core.analytics.setResult
import app.push.RegisterResult

public data class RegisterForPushesAnalyticsEvent(
    val pushToken: String,
    val intervalMs: Long,
    val result: Result<RegisterResult>,
    val masterPackageName: String
) : BaseAnalyticsEvent("vkcm_sdk_client_subscribe_for_pushes") {

    override fun getParams(): Map<String, Any> {
        return buildMap {
            setPushToken(pushToken)
            setIntervalMs(intervalMs)
            // The trailing block writes this event's masterPackageName under the same key that
            // REGISTRATION_SETTER also sets.
            setResult(result, REGISTRATION_SETTER) {
                it["master_package_name"] = masterPackageName
            }
        }
    }
}
