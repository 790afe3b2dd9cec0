/*
 * Serializes ActionParamsJson following the GeneratedSerializer pattern. The descriptor lists
 * user_choice and status as required, and serialize always writes both in index order. deserialize
 * loops over element indices, records each seen key in a bit mask and passes that mask to the
 * ActionParamsJson constructor, which enforces both keys. Slot 0 of
 * ActionParamsJson.childSerializers supplies the list serializer, so its order must match the
 * descriptor.
 */
package invoice

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
object ActionParamsJsonSerializer : GeneratedSerializer<ActionParamsJson> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.obvator.welritec.paylibpayment.impl.domain.network.response.invoice.ActionParamsJson",
        this, 2
    ).apply {
        // false marks the element as required; index 0 here must match bit 0x1 and
        // childSerializers slot 0.
        addElement("user_choice", false)
        addElement("status", false)
    }

    @Suppress("UNCHECKED_CAST")
    override fun serialize(encoder: Encoder, value: ActionParamsJson) {
        val structEncoder = encoder.beginStructure(descriptor)
        // There is no null check here, so a null list is written as an explicit null rather than
        // left out.
        structEncoder.encodeNullableSerializableElement(
            descriptor, 0, ActionParamsJson.childSerializers[0] as KSerializer<List<UserActionsJson>>,
            value.userChoices
        )
        structEncoder.encodeNullableSerializableElement(
            descriptor, 1, String.serializer(),
            value.status
        )
        structEncoder.endStructure(descriptor)
    }

    @Suppress("UNCHECKED_CAST")
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        (ActionParamsJson.childSerializers[0] as KSerializer<List<UserActionsJson>>).nullable,
        String.serializer().nullable
    )

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): ActionParamsJson {
        val structDecoder = decoder.beginStructure(descriptor)
        var userChoices: List<UserActionsJson>? = null
        var status: String? = null
        // Bit 0x1 stands for user_choice and 0x2 for status; an object with only status ends with
        // elem 2.
        var elem = 0
        var decoded = true
        while (decoded) {
            val index = structDecoder.decodeElementIndex(descriptor)
            // -1 means there are no more elements and ends the loop; any index past 1 throws.
            when (index) {
                -1 -> decoded = false
                0 -> {
                    userChoices = structDecoder.decodeNullableSerializableElement(
                        descriptor, 0,
                        ActionParamsJson.childSerializers[0] as KSerializer<List<UserActionsJson>>,
                        userChoices
                    )
                    elem = elem or 0x1
                }

                1 -> {
                    status = structDecoder.decodeNullableSerializableElement(
                        descriptor, 1, String.serializer(), status
                    )
                    elem = elem or 0x2
                }

                else -> throw SerializationException("An unknown field for index $index")
            }
        }
        structDecoder.endStructure(descriptor)
        // The constructor throws a missing-field error unless elem is 3.
        return ActionParamsJson(elem, userChoices, status)
    }
}
