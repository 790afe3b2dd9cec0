/*
 * Wraps a single application id as a value: equality and hashing depend on applicationId alone,
 * and toString always prints developerPayload=null after it as fixed text.
 */
package app.payload

class GmarktApplicationPayload(
    public val applicationId: String,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GmarktApplicationPayload) return false

        if (applicationId!= other.applicationId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = applicationId.hashCode()
        // the developer payload is always null and adds nothing to the hash
        result = 31 * result
        return result
    }

    override fun toString(): String {
        return "GmarktApplicationPayload(applicationId=$applicationId, developerPayload=null)"
    }

}
