/*
 * Wraps a token string, so two tokens are equal, and hash alike, exactly when their strings match.
 */
package rustore.billing.model

public class ProductToken(
    public val value: String
) {
    override fun equals(other: Any?): Boolean = other is ProductToken && value == other.value

    override fun hashCode(): Int {
        return value.hashCode()
    }

    override fun toString(): String {
        return "ProductToken(value=$value)"
    }
}
