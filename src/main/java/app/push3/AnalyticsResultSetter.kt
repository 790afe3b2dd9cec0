/*
 * Defines two lambdas that copy a result's fields into a mutable analytics parameter map, and the
 * event classes pass them to setResult. PUSH_TOKEN_SETTER stores the token, and
 * REGISTRATION_SETTER stores the host package plus a reason string.
 */
package app.push3

import com.vk.push.core.analytics.setPushToken
import com.vk.push.core.push.RegisterForPushesResult as InnerResult
import app.push.RegisterResult
import token.PushTokenResponse

val PUSH_TOKEN_SETTER: (MutableMap<String, Any>, PushTokenResponse) -> Unit = { params, response ->
    params.setPushToken(response.token)
}

// Writes the master package and the registration outcome into the event parameters.
val REGISTRATION_SETTER: (MutableMap<String, Any>, RegisterResult) -> Unit = { params, result ->
    params["master_package_name"] = result.host.packageName
    params["reason"] = when (result.innerResult) {
        // The when is assigned as a value, so it must cover every InnerResult case. Each case maps
        // to one fixed reason string.
        InnerResult.OK -> "registered"
        InnerResult.ALREADY_REGISTERED -> "already_registered"
    }
}
