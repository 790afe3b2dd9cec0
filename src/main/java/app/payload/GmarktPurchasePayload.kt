/*
 * Identifies a purchase by its operation type, purchase id and invoice id. Two payloads are equal
 * only when all three match. The hash folds them in that order, each step as 31*result plus the
 * next hash.
 */
package app.payload

class GmarktPurchasePayload(
    public val purchaseType: OperationType,
    public val purchaseId: String,
    public val invoiceId: String,
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GmarktPurchasePayload) return false

        if (purchaseType != other.purchaseType) return false
        if (purchaseId != other.purchaseId) return false
        if (invoiceId != other.invoiceId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = purchaseType.hashCode()
        // With hashes t, p and i, the result is 31*(31*t+p)+i.
        result = 31 * result + purchaseId.hashCode()
        result = 31 * result + invoiceId.hashCode()
        return result
    }

    override fun toString(): String {
        return "GmarktPurchasePayload(purchaseType=$purchaseType, purchaseId=$purchaseId, invoiceId=$invoiceId)"
    }

}
