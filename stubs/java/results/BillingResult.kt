// Stand-in for the RuStore billing SDK, which no registry serves: a plain one, with only the members
// that com.e1c.mobile.inappbilling.rustore.InAppPurchaseManagerImpl calls. The answer of the
// billing availability check (and of a failed parse of a store answer).
package results

sealed class BillingResult

class BillingSuccess : BillingResult()

class BillingFailure(val error: Throwable?) : BillingResult()

class ParseFailure(val cause: Throwable) : BillingResult()
