/*
 * Holds the pay token, backend base URL and sandbox flag, and compares, hashes and prints them as
 * one value.
 */
package rustore.billing.model

public class RustoreAuthorizationInfo(
    public val payToken: String,
    public val backendBaseUrl: String,
    public val sandboxEnabled: Boolean,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RustoreAuthorizationInfo) return false
        if (this.payToken != other.payToken) return false
        if (this.sandboxEnabled != other.sandboxEnabled) return false
        if (this.backendBaseUrl != other.backendBaseUrl) return false
        return true
    }

    /**
     * Starts from payToken, then multiplies by 31 before adding sandboxEnabled and then
     * backendBaseUrl, so objects that equals treats as equal get equal hashes.
     */
    override fun hashCode(): Int {
        val prime = 31
        var result = this.payToken.hashCode()
        result = prime * result + this.sandboxEnabled.hashCode()
        result = prime * result + this.backendBaseUrl.hashCode()
        return result
    }

    /**
     * The text nests the flag as SandboxInfo(enabled=...), and that wrapper is only text.
     */
    override fun toString(): String {
        return "RustoreAuthorizationInfo(payToken=$payToken, sandboxInfo=SandboxInfo(enabled=$sandboxEnabled), backendBaseUrl=$backendBaseUrl)"
    }
}
