/*
 * A pay token given as a JWE string, with a ttl and the time it was received. All three take part
 * in equality and hashing.
 */
package rustore.billing.model

public class WebPayToken(
    public val ttl: Int,
    public val jwe: String,
    public val receivingTime: Long,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WebPayToken) return false
        if (this.receivingTime != other.receivingTime) return false
        if (this.jwe != other.jwe) return false
        if (this.ttl != other.ttl) return false
        return true
    }

    override fun hashCode(): Int {
        val prime = 31
        // Long.hashCode folds the high and low 32 bits together, and 31 then mixes in jwe and ttl
        // in that order.
        var result = this.receivingTime.hashCode()
        result = prime * result + this.jwe.hashCode()
        result = prime * result + this.ttl.hashCode()
        return result
    }

    /**
     * The full jwe string appears in the text.
     */
    override fun toString(): String {
        return "WebPayToken(receivingTime=$receivingTime, jwe=$jwe, ttl=$ttl)"
    }
}
