/*
 * Serializes InvoicePaymentMethodsContainerJson, an object with one optional methods key.
 * serialize writes the list when it is non-null or defaults are requested, using the list
 * serializer held in InvoicePaymentMethodsContainerJson.childSerializers. deserialize reads that
 * key, records bit 0x1 and passes the mask to the constructor, so the list stays null when the key
 * is absent.
 */
package invoice

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
object InvoicePaymentMethodsContainerJsonSerializer :
    GeneratedSerializer<InvoicePaymentMethodsContainerJson> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.obvator.welritec.paylibpayment.impl.domain.network.response.invoice.InvoicePaymentMethodsContainerJson",
        this, 1
    ).apply {
        // true makes methods optional in the descriptor, so the object may be empty.
        addElement("methods", true)
    }

    @Suppress("UNCHECKED_CAST")
    override fun serialize(
        encoder: Encoder,
        value: InvoicePaymentMethodsContainerJson
    ) {
        val structEncoder = encoder.beginStructure(descriptor)
        // With methods null and defaults off, the output is an empty object.
        if (structEncoder.shouldEncodeElementDefault(descriptor, 0) || value.methods != null) {
            structEncoder.encodeNullableSerializableElement(
                descriptor, 0,
                InvoicePaymentMethodsContainerJson.childSerializers[0] as KSerializer<List<InvoicePaymentMethodJson>>,
                value.methods
            )
        }
        structEncoder.endStructure(descriptor)
    }

    /**
     * The shared list serializer is made nullable to match the nullable property.
     */
    @Suppress("UNCHECKED_CAST")
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            (InvoicePaymentMethodsContainerJson.childSerializers[0] as KSerializer<List<InvoicePaymentMethodJson>>)
                .nullable
        )

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): InvoicePaymentMethodsContainerJson {
        val structDecoder = decoder.beginStructure(descriptor)
        var methods: List<InvoicePaymentMethodJson>? = null
        var elem = 0
        var decoded = true
        while (decoded) {
            val index = structDecoder.decodeElementIndex(descriptor)
            if (index != -1) {
                // Only index 0 exists, so any other index throws before anything is decoded.
                if (index != 0) {
                    throw SerializationException("An unknown field for index $index")
                }
                // Each element of the list is decoded by InvoicePaymentMethodJsonSerializer,
                // through that list serializer.
                methods = structDecoder.decodeNullableSerializableElement(
                    descriptor, 0,
                    InvoicePaymentMethodsContainerJson.childSerializers[0] as KSerializer<List<InvoicePaymentMethodJson>>,
                    methods
                )
                elem = elem or 0x1
            } else {
                decoded = false
            }
        }
        structDecoder.endStructure(descriptor)
        // elem is 1 when methods was read and 0 otherwise; at 0, the constructor passes null for
        // methods.
        return InvoicePaymentMethodsContainerJson(elem, methods)
    }
}
