/*
 * A RustoreResult that holds the Throwable that made the result unavailable.
 */
package rustore.billing.model

import errors.ParseException
import results.BillingResult
import results.ParseFailure

public class UnavailableResult(
    public val cause: Throwable
) : RustoreResult {
    /**
     * A ParseException turns into a ParseFailure, and any other cause is rethrown, so callers of
     * toBillingResult must be ready for the original exception.
     */
    override fun toBillingResult(): BillingResult = when (cause) {
        is ParseException -> ParseFailure(cause)
        else -> throw cause
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UnavailableResult) return false
        if (this.cause != other.cause) return false
        return true
    }

    override fun hashCode(): Int {
        return this.cause.hashCode()
    }

    override fun toString(): String {
        return "Unavailable(cause=$cause)"
    }
}
