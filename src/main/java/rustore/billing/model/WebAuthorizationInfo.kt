/*
 * Holds what a web payment flow needs: the pay token, the sandbox flag, the backend URL and an
 * optional userId. It compares all four in equals and hashCode.
 */
package rustore.billing.model

public class WebAuthorizationInfo(
    public val webPayToken: WebPayToken,
    public val sandboxEnabled: Boolean,
    public val backendBaseUrl: String,
    public val userId: PushService?,
) {
    /**
     * webPayToken is compared by the equals of WebPayToken, so receivingTime, jwe and ttl must all
     * match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WebAuthorizationInfo) return false
        if (this.webPayToken != other.webPayToken) return false
        if (this.sandboxEnabled != other.sandboxEnabled) return false
        if (this.backendBaseUrl != other.backendBaseUrl) return false
        if (this.userId != other.userId) return false
        return true
    }

    override fun hashCode(): Int {
        val prime = 31
        var result = this.webPayToken.hashCode()
        result = prime * result + this.sandboxEnabled.hashCode()
        result = prime * result + this.backendBaseUrl.hashCode()
        // A null userId adds 0, so hashing never fails on an instance without a user.
        result = prime * result + (this.userId?.hashCode() ?: 0)
        return result
    }

    /**
     * The text wraps the flag in SandboxInfo and the URL in Url(value=...), and those wrappers are
     * only text.
     */
    override fun toString(): String {
        return "WebAuthorizationInfo(webPayToken=$webPayToken, " +
                "sandboxInfo=SandboxInfo(enabled=$sandboxEnabled), " +
                "backendBaseUrl=Url(value=$backendBaseUrl), " +
                "userId=$userId)"
    }
}
