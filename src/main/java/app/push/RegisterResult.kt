/*
 * Wraps a push registration result with the host app info, comparing the wrapped result by
 * identity and the host by equality.
 */
package app.push

import com.vk.push.common.AppInfo
import com.vk.push.core.push.RegisterForPushesResult

class RegisterResult internal constructor(
    internal val innerResult: RegisterForPushesResult,
    val host: AppInfo,
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RegisterResult) return false
        // Equal-but-distinct inner results make the wrappers unequal; hashCode stays consistent
        // because identical instances share one hash.
        if (innerResult !== other.innerResult) return false
        if (host != other.host) return false
        return true
    }

    override fun hashCode(): Int {
        var result = innerResult.hashCode()
        result = 31 * result + host.hashCode()
        return result
    }

    override fun toString(): String {
        return "RegisterResult(innerResult=$innerResult, host=$host)"
    }
}
