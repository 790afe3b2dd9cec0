/*
 * Converts PaymentUrl to and from a structured format as an object with a single optional key,
 * value. serialize writes that key only when it is non-null or the format asks for defaults, so a
 * null value produces an empty object. deserialize reads elements until the decoder signals the
 * end. Absent or null input leaves value null.
 */
package invoice

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

@OptIn(InternalSerializationApi::class)
internal object PaymentUrlSerializer : GeneratedSerializer<PaymentUrl> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.obvator.welritec.paylibpayment.impl.domain.network.response.invoice.InvoicePaymentParamJson.PaymentUrl",
        this,
        1
    ).apply {
        // This is the only element, at index 0, and the count 1 passed above must match it.
        addElement("value", isOptional = true)
    }

    override fun serialize(
        encoder: Encoder,
        value: PaymentUrl
    ) {
        val serialDesc = descriptor
        val output = encoder.beginStructure(serialDesc)
        if (output.shouldEncodeElementDefault(serialDesc, 0) || value.value != null) {
            output.encodeNullableSerializableElement(serialDesc, 0, StringSerializer, value.value)
        }
        output.endStructure(serialDesc)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(StringSerializer.nullable)
    }

    override fun deserialize(decoder: Decoder): PaymentUrl {
        val serialDesc = descriptor
        val output = decoder.beginStructure(serialDesc)
        var value: String? = null
        var bitMask0 = 0
        loop@ while (true) {
            // -1 ends the loop, and any index other than 0 throws UnknownFieldException.
            when (val index = output.decodeElementIndex(serialDesc)) {
                -1 -> break@loop
                0 -> {
                    value = output.decodeNullableSerializableElement(
                        serialDesc,
                        0,
                        StringSerializer,
                        value
                    )
                    bitMask0 = bitMask0 or
                            0x1
                }

                else -> throw UnknownFieldException(index)
            }
        }
        output.endStructure(serialDesc)
        // No required-field check is needed because value may be missing. For example, {} decodes
        // to PaymentUrl(null).
        return PaymentUrl(value)
    }
}
