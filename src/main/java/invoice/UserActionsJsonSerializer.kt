/*
 * Encodes and decodes UserActionsJson under the keys "input", "update_key" and "extra", which
 * differ from the property names. The list goes through UserActionsJson.typeSerializers[0], the
 * key through the string element calls, and the extra parameters through ExtraParamsSerializer.
 * deserialize collects the three values with a bit mask and leaves the UserActionsJson status
 * constructor to enforce that all three were present.
 */
@file:OptIn(InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package invoice

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object UserActionsJsonSerializer : GeneratedSerializer<UserActionsJson> {
    /**
     * Element order sets the indexes used below: 0 is input, 1 is update_key and 2 is extra. All
     * three are non-optional.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        serialName = "com.obvator.welritec.paylibpayment.impl.domain.network.response.invoice.UserActionsJson",
        generatedSerializer = this,
        elementsCount = 3
    ).apply {
        addElement("input", false)
        addElement("update_key", false)
        addElement("extra", false)
    }

    override fun serialize(encoder: Encoder, value: UserActionsJson) {
        val serialDesc = descriptor
        val output = encoder.beginStructure(serialDesc)
        // The cast restores the list's element type, which the Array<KSerializer<*>?> entry loses,
        // and it is unchecked at runtime.
        output.encodeSerializableElement(
            serialDesc,
            0,
            UserActionsJson.typeSerializers[0] as KSerializer<List<InputParamsJson>>,
            value.inputs
        )
        output.encodeStringElement(serialDesc, 1, value.updateKey)
        output.encodeSerializableElement(
            serialDesc,
            2,
            ExtraParamsSerializer,
            value.extraParams
        )
        output.endStructure(serialDesc)
    }

    /**
     * Index 0 uses !! because typeSerializers holds a ListSerializer at that position. The array
     * order has to match the descriptor.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        UserActionsJson.typeSerializers[0]!!,
        String.serializer(),
        ExtraParamsSerializer
    )

    override fun deserialize(decoder: Decoder): UserActionsJson {
        var status = 0
        var local0: Any? = null
        var local1: String? = null
        var local2: Any? = null
        val serialDesc = descriptor
        val input = decoder.beginStructure(serialDesc)
        val local =
            UserActionsJson.typeSerializers
        cycle@ while (true) {
            when (val index = input.decodeElementIndex(serialDesc)) {
                CompositeDecoder.DECODE_DONE -> {
                    break@cycle
                }

                0 -> {
                    // local0 is passed back as the previous value, so a second "input" key hands
                    // the list already read to the list serializer.
                    local0 = input.decodeSerializableElement(
                        serialDesc,
                        0,
                        local[0]!!,
                        local0
                    )
                    // Bits 1, 2 and 4 mark input, update_key and extra, so a body with all three
                    // leaves status at 7.
                    status = status or 1
                    continue@cycle
                }

                1 -> {
                    local1 = input.decodeStringElement(serialDesc, 1)
                    status = status or 2
                }

                2 -> {
                    local2 = input.decodeSerializableElement(
                        serialDesc,
                        2,
                        ExtraParamsSerializer,
                        local2
                    )
                    status = status or 4
                }

                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(serialDesc)
        // local0 and local2 are held as Any? during the loop and cast back here. A null left by an
        // absent key passes the cast and is caught by the 0x7 check in the constructor.
        return UserActionsJson(status, local0 as List<InputParamsJson>?, local1, local2 as ExtraParams?)
    }
}
