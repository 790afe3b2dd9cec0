/*
 * Converts InvoiceParamJson to and from the keys "key" and "value" through a two-element
 * descriptor. serialize writes both strings in descriptor order. deserialize loops over the
 * element indexes the decoder reports, stores each string and records it in a bit mask, then hands
 * mask and values to the InvoiceParamJson status constructor, which rejects an incomplete pair.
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

object InvoiceParamJsonSerializer : GeneratedSerializer<InvoiceParamJson> {
    /**
     * Both elements are added with isOptional false, so the descriptor marks neither as having a
     * default.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        serialName = "com.obvator.welritec.paylibpayment.impl.domain.network.response.invoice.InvoiceParamJson",
        generatedSerializer = this,
        elementsCount = 2
    ).apply {
        addElement("key", false)
        addElement("value", false)
    }

    override fun serialize(encoder: Encoder, value: InvoiceParamJson) {
        val serialDesc = descriptor
        val output = encoder.beginStructure(serialDesc)
        output.encodeStringElement(serialDesc, 0, value.key)
        output.encodeStringElement(serialDesc, 1, value.value)
        output.endStructure(serialDesc)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(),
        String.serializer()
    )

    override fun deserialize(decoder: Decoder): InvoiceParamJson {
        // status gains 1 for key and 2 for value, so after both are read it is 3, the value the
        // InvoiceParamJson constructor checks for.
        var status = 0
        var local0: String? = null
        var local1: String? = null
        val serialDesc = descriptor
        val input = decoder.beginStructure(serialDesc)
        cycle@ while (true) {
            // Keys may arrive in any order and the loop ends on DECODE_DONE. Any index other than
            // 0 or 1 throws UnknownFieldException, and a repeated key overwrites the earlier
            // string.
            when (val index = input.decodeElementIndex(serialDesc)) {
                CompositeDecoder.DECODE_DONE -> {
                    break@cycle
                }

                0 -> {
                    local0 = input.decodeStringElement(serialDesc, 0)
                    status = status or 1
                    continue@cycle
                }

                1 -> {
                    local1 = input.decodeStringElement(serialDesc, 1)
                    status = status or 2
                }

                else -> throw UnknownFieldException(index)
            }
        }
        // The structure is closed before construction, so a missing field is only detected
        // afterwards, inside the constructor.
        input.endStructure(serialDesc)
        return InvoiceParamJson(status, local0, local1)
    }
}
