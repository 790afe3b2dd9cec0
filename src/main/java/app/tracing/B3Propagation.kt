/*
 * Holds a B3 trace id and span id as a value. It is equal and hashed by both fields, and can
 * render them as one B3 header string.
 */
package app.tracing

class B3Propagation(
    public val traceId: String,
    public val spanId: String
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is B3Propagation) return false

        if (traceId != other.traceId) return false
        if (spanId != other.spanId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = traceId.hashCode()
        result = 31 * result + spanId.hashCode()
        return result
    }

    override fun toString(): String {
        return "B3Propagation(traceId=$traceId, spanId=$spanId)"
    }

    /**
     * Format is traceId-spanId-1, where the trailing 1 marks the trace as sampled; ids abc and def
     * give abc-def-1.
     */
    public fun toSingleHeader(): String {
        return "$traceId-$spanId-1"
    }
}
