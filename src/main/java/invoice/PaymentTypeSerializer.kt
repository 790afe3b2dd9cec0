/*
 * Converts PaymentType to and from a one-element structure keyed value, whose content is a
 * nullable PaymentTypeValue. The element's own encoding is handed to PaymentTypeValueSerializer,
 * so the wire shape of value is whatever that serializer produces. A null value is omitted on
 * output unless defaults are encoded, and an absent key decodes to null.
 */
package invoice

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

public object PaymentTypeSerializer : GeneratedSerializer<PaymentType> {
    override val descriptor: PluginGeneratedSerialDescriptor =
            PluginGeneratedSerialDescriptor("com.obvator.welritec.paylibpayment.impl.domain.network.response.invoice.InvoicePaymentParamJson.PaymentType",
                PaymentTypeSerializer,
                1)

    init {
        descriptor.addElement("value",
            true)
    }

    public override fun serialize(encoder: Encoder, value: PaymentType) {
        val compositeOutput = encoder.beginStructure(descriptor)
        if (compositeOutput.shouldEncodeElementDefault(descriptor, 0) || value.value != null) {
            // The same PaymentTypeValueSerializer is used in deserialize, which keeps writing and
            // reading in one format.
            compositeOutput.encodeNullableSerializableElement(descriptor, 0, PaymentTypeValueSerializer, value.value)
        }
        compositeOutput.endStructure(descriptor)
    }

    public override fun childSerializers(): Array<KSerializer<*>> {
        // nullable wraps the value serializer so the declared element type matches the nullable
        // value property.
        return arrayOf(PaymentTypeValueSerializer.nullable)
    }

    public override fun deserialize(decoder: Decoder): PaymentType {
        val compositeInput = decoder.beginStructure(descriptor)
        var i_value : PaymentTypeValue? = null
        var bitField0_ = 0
        var index_ = 0
        var READING_ = true
        while (READING_) {
            // Only index 0 is valid; -1 stops reading and any other index throws
            // UnknownFieldException.
            index_ = compositeInput.decodeElementIndex(descriptor)
            when(index_) {
                -1 -> READING_ = false
                0 -> {
                    i_value = compositeInput.decodeNullableSerializableElement(descriptor, 0, PaymentTypeValueSerializer, i_value)
                    bitField0_ = bitField0_ or 1
                }
                else -> throw UnknownFieldException(index_)
            }
        }
        compositeInput.endStructure(descriptor)
        return PaymentType(
                value = i_value)
    }
}
