/*
 * Converts a Deeplink to and from a one-field structure whose only element, value, is a nullable
 * string. serialize writes that element between beginStructure and endStructure. deserialize reads
 * element indices until the decoder reports the end, then builds the Deeplink from what it read.
 */
package invoice

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
internal object DeeplinkSerializer : GeneratedSerializer<Deeplink> {
    /**
     * A single element at index 0, marked optional, so input without the value key still decodes.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.obvator.welritec.paylibpayment.impl.domain.network.response.invoice.InvoicePaymentParamJson.Deeplink", this, 1).apply { addElement("value", true) }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer().nullable)

    override fun serialize(encoder: Encoder, value: Deeplink) {
        val compositeOutput = encoder.beginStructure(descriptor)
        // A null value is written only when the format asks for defaults to be encoded; otherwise
        // the key is left out.
        if (compositeOutput.shouldEncodeElementDefault(descriptor, 0) || value.value != null) {
            compositeOutput.encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.value)
        }
        compositeOutput.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): Deeplink {
        var seen1 = 0
        var index: Int
        index = -1
        var value: String? = null
        val compositeInput = decoder.beginStructure(descriptor)
        loop@ while(true) {
            // -1 means there are no more elements; an index other than 0 raises
            // UnknownFieldException.
            index = compositeInput.decodeElementIndex(descriptor)
            when (index) {
                -1 -> break@loop
                0 -> {
                    value = compositeInput.decodeNullableSerializableElement(descriptor, 0, String.serializer(), value)
                    seen1 = seen1 or 1
                }

                else -> throw UnknownFieldException(index)
            }
        }
        compositeInput.endStructure(descriptor)
        // If value never appeared in the input, the Deeplink is built with null.
        return Deeplink(value)
    }
}
