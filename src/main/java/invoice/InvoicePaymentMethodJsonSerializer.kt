/*
 * Serializes InvoicePaymentMethodJson following the GeneratedSerializer pattern, with three
 * optional elements: method, action and disclaimer. serialize writes a field only when it is
 * non-null or the encoder wants defaults. deserialize reads keys in any order, ORs one bit per key
 * into a mask and passes it to the InvoicePaymentMethodJson constructor, which sets a field to
 * null when its bit is missing. method goes through PaymentMethodTypeSerializer, and the others
 * through String.serializer().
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
import payment.PaymentMethodType

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
object InvoicePaymentMethodJsonSerializer : GeneratedSerializer<InvoicePaymentMethodJson> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.obvator.welritec.paylibpayment.impl.domain.network.response.invoice.InvoicePaymentMethodJson",
        this, 3
    ).apply {
        // All three elements are optional, and their order fixes the indices 0 to 2 used by every
        // method below.
        var optional = true
        addElement("method", optional)
        addElement("action", optional)
        addElement("disclaimer", optional)
    }

    override fun serialize(encoder: Encoder, value: InvoicePaymentMethodJson) {
        val structEncoder = encoder.beginStructure(descriptor)
        // A null type is dropped unless defaults are requested. For example, an entry with only
        // action set writes only the action key when defaults are off.
        if (structEncoder.shouldEncodeElementDefault(descriptor, 0) || value.type != null) {
            structEncoder.encodeNullableSerializableElement(
                descriptor, 0, PaymentMethodTypeSerializer,
                value.type
            )
        }
        if (structEncoder.shouldEncodeElementDefault(descriptor, 1) || value.action != null) {
            structEncoder.encodeNullableSerializableElement(
                descriptor, 1, String.serializer(), value.action
            )
        }
        if (structEncoder.shouldEncodeElementDefault(descriptor, 2) || value.disclaimer != null) {
            structEncoder.encodeNullableSerializableElement(
                descriptor, 2, String.serializer(),
                value.disclaimer
            )
        }
        structEncoder.endStructure(descriptor)
    }

    /**
     * These are nullable wrappers in descriptor order: PaymentMethodTypeSerializer for method,
     * then two Strings.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        PaymentMethodTypeSerializer.nullable, String.serializer().nullable,
        String.serializer().nullable
    )

    override fun deserialize(decoder: Decoder): InvoicePaymentMethodJson {
        val structDecoder = decoder.beginStructure(descriptor)
        var type: PaymentMethodType? = null
        var action: String? = null
        var disclaimer: String? = null
        // Bits 0x1, 0x2 and 0x4 mark method, action and disclaimer; input with method and
        // disclaimer ends at 5.
        var elem = 0
        var decoded = true
        while (decoded) {
            val index = structDecoder.decodeElementIndex(descriptor)
            // An if-chain takes the place of when with the same outcome: -1 ends the loop, 0 to 2
            // are decoded and anything else throws.
            if (index != -1) {
                if (index == 0) {
                    // The current value is passed as previousValue, so a repeated method key is
                    // read again into type.
                    type = structDecoder.decodeNullableSerializableElement(
                        descriptor, 0,
                        PaymentMethodTypeSerializer, type
                    )
                    elem = elem or 0x1
                } else if (index == 1) {
                    action = structDecoder.decodeNullableSerializableElement(
                        descriptor, 1,
                        String.serializer(), action
                    )
                    elem = elem or 0x2
                } else if (index == 2) {
                    disclaimer = structDecoder.decodeNullableSerializableElement(
                        descriptor, 2,
                        String.serializer(), disclaimer
                    )
                    elem = elem or 0x4
                } else {
                    throw SerializationException("An unknown field for index $index")
                }
            } else {
                decoded = false
            }
        }
        structDecoder.endStructure(descriptor)
        // With elem 5, the constructor keeps type and disclaimer and sets action to null.
        return InvoicePaymentMethodJson(elem, type, action, disclaimer)
    }
}
