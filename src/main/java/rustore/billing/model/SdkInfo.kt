/*
 * Describes the SDK by a type given by the caller plus a name and version fixed in code, and uses
 * all three for equality, hashing and text.
 */
package rustore.billing.model

public class SdkInfo(
    public val type: String
) {
    /**
     * name and version are identical in every instance, so in practice two instances differ only
     * by type.
     */
    private val name: String = "ru.rustore.sdk:billingclient"

    private val version: String = "7.0.0"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SdkInfo) return false
        if (this.type != other.type) return false
        if (this.name != other.name) return false
        if (this.version != other.version) return false
        return true
    }

    override fun hashCode(): Int {
        val prime = 31
        var result = this.name.hashCode()
        result = prime * result + this.type.hashCode()
        result = prime * result + this.version.hashCode()
        return result
    }

    /**
     * Each field is printed in its own wrapper, SdkName, SdkType or SdkVersion, which exist only
     * in this text.
     */
    override fun toString(): String {
        return "SdkInfo(name=SdkName(value=$name), type=SdkType(value=$type), version=SdkVersion(value=$version))"
    }
}
