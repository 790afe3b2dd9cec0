/*
 * Describes a product request by productId, optional quantity and optional orderId. Equality
 * compares all three. The hash folds in productId, then orderId, then quantity, and hashes a null
 * as 0. toString always prints developerPayload=null.
 */
package app.payload

class GmarktProductPayload(
    public val productId: String,
    public val quantity: Int?,
    public val orderId: String?,
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GmarktProductPayload) return false

        if (productId != other.productId) return false
        if (orderId != other.orderId) return false
        if (quantity != other.quantity) return false

        return true
    }

    override fun hashCode(): Int {
        var result = productId.hashCode()
        // With hashes p, o and q, the result is 31*(31*(31*p+o)+q).
        result = 31 * result + (orderId?.hashCode() ?: 0)
        result = 31 * result + (quantity?.hashCode() ?: 0)
        // the developer payload is always null and adds nothing to the hash
        result = 31 * result
        return result
    }

    override fun toString(): String {
        return "GmarktProductPayload(productId=$productId, orderId=$orderId, quantity=$quantity, developerPayload=null)"
    }

}
