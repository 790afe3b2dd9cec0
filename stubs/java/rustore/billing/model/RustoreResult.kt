// Stand-in for the RuStore billing SDK, which no registry serves: the types that the SDK's model
// classes in rustore/billing/model (Success, UnavailableResult, WebAuthorizationInfo) name.
package rustore.billing.model

import results.BillingResult

/** A store answer that turns into a billing result. */
interface RustoreResult {
    fun toBillingResult(): BillingResult
}

/** The answer of an authorization request (Success holds the web authorization). */
interface AuthorizationResult

/** The store user's id in a web authorization. */
data class PushService(val value: String)
