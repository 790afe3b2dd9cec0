/*
 * Pairs a required key with a required value, and the extra constructor rebuilds the pair from
 * decoded values, throwing when either is missing.
 */
@file:OptIn(InternalSerializationApi::class)

package invoice

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.internal.throwMissingFieldException

data class InvoiceParamJson(
    val key: String,
    val value: String

) {
    // Deserialization constructor: both fields must be marked in `seen`.
    constructor(seen: Int, key: String?, value: String?) : this(
        kotlin.run {
            // 0x3 requires bits 0 and 1, so status 1 (value absent) fails.
            if ((seen and 0x3) != 0x3) {
                throwMissingFieldException(seen, 0x3, InvoiceParamJsonSerializer.descriptor)
            }
            key!!
        },
        value!!
    )

    companion object
}
