/*
 * Holds the required input list, update key and extra parameters. A constructor rebuilds them from
 * a decoded bit mask, and a companion array supplies per-position serializers, of which the list
 * at index 0 is used by UserActionsJsonSerializer.
 */
@file:OptIn(InternalSerializationApi::class)

package invoice

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.internal.throwMissingFieldException

data class UserActionsJson internal constructor(
    val inputs: List<InputParamsJson>,
    val updateKey: String,
    val extraParams: ExtraParams
) {
    // Deserialization constructor: all three fields must be marked in `seen`.
    constructor(seen: Int, inputs: List<InputParamsJson>?, updateKey: String?, extraParams: ExtraParams?) : this(
        run {
            // 0x7 requires bits 0 to 2, so seen = 3 (extraParams absent) throws.
            if ((seen and 0x7) != 0x7) {
                throwMissingFieldException(seen, 0x7, UserActionsJsonSerializer.descriptor)
            }
            inputs!!
        },
        updateKey!!,
        extraParams!!
    )

    companion object {
        val typeSerializers: Array<KSerializer<*>?> = arrayOf(
            ListSerializer(InputParamsJsonSerializer),
            null,
            null,
        )
    }
}
