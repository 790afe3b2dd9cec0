/*
 * An AuthorizationResult that carries a WebAuthorizationInfo, with equality, hash and text all
 * delegated to that one field.
 */
package rustore.billing.model

public class Success(
    public val webAuthorizationInfo: WebAuthorizationInfo
) : AuthorizationResult {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Success) return false
        // Relies on the equals of WebAuthorizationInfo, which compares all four of its fields.
        if (this.webAuthorizationInfo != other.webAuthorizationInfo) return false
        return true
    }

    override fun hashCode(): Int {
        return this.webAuthorizationInfo.hashCode()
    }

    override fun toString(): String {
        return "Success(webAuthorizationInfo=$webAuthorizationInfo)"
    }
}
