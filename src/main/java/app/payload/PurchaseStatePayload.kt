/*
 * Pairs a purchase state code with an optional trace id. The state goes through checkPurchaseState
 * at construction. Hashing and printing use purchaseStateHashCode and purchaseStateToString
 * instead of the plain Int.
 */
package app.payload

class PurchaseStatePayload(
    public val state: Int,
    public val traceId: String?,
) {

    /**
     * Runs on every construction, so any exception from checkPurchaseState stops the object from
     * being created.
     */
    init {
        checkPurchaseState(state)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PurchaseStatePayload) return false

        if (state != other.state) return false
        if (traceId != other.traceId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = purchaseStateHashCode(state)
        result = 31 * result + (traceId?.hashCode() ?: 0)
        return result
    }

    public override fun toString(): String {
        return "PurchaseStatePayload(state=${purchaseStateToString(state)}, traceId=$traceId)"
    }

}
