/*
 * Builds the analytics event for exchanging an intermediate push token. getParams fills a single
 * map with the result, written through PUSH_TOKEN_SETTER, and the elapsed interval in
 * milliseconds.
 */
package app.push3

import com.vk.push.common.analytics.BaseAnalyticsEvent
import com.vk.push.core.analytics.setIntervalMs
import com.vk.push.core.analytics.setResult
import token.PushTokenResponse

public data class ExchangePushTokenAnalyticsEvent(
    val result: Result<PushTokenResponse>,
    val intervalMs: Long
) : BaseAnalyticsEvent("vkcm_sdk_client_exchange_intermediate_token") {

    override fun getParams(): Map<String, Any> {
        return buildMap {
            setResult(result, PUSH_TOKEN_SETTER)
            setIntervalMs(intervalMs)
        }
    }
}
