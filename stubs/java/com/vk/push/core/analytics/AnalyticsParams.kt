// Stand-in for the VK push SDK (com.vk.push.core.analytics), which no registry serves: only the
// members that the program calls. They write the parameters of an analytics event.
package com.vk.push.core.analytics

fun MutableMap<String, Any>.setPushToken(pushToken: String) {
    this["push_token"] = pushToken
}

fun MutableMap<String, Any>.setIntervalMs(intervalMs: Long) {
    this["interval_ms"] = intervalMs
}

/**
 * Writes "result" (success or failure, with the error's text); [extra] writes its parameters
 * first, then [onSuccess] those of a successful value.
 */
fun <T> MutableMap<String, Any>.setResult(
    result: Result<T>,
    onSuccess: (MutableMap<String, Any>, T) -> Unit,
    extra: ((MutableMap<String, Any>) -> Unit)? = null,
) {
    extra?.invoke(this)
    result
        .onSuccess {
            this["result"] = "success"
            onSuccess(this, it)
        }
        .onFailure {
            this["result"] = "failure"
            this["error"] = it.toString()
        }
}
