/*
 * Converts PaymentInstrumentValue to and from a structure with one optional, nullable string
 * element keyed value. Encoding writes that element only when it is non-null or the encoder
 * requests defaults. Decoding loops until the structure ends, so an empty object yields a
 * PaymentInstrumentValue whose value is null.
 */
package invoice

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

internal object PaymentInstrumentValueSerializer : GeneratedSerializer<PaymentInstrumentValue> {
    override val descriptor: PluginGeneratedSerialDescriptor =
            PluginGeneratedSerialDescriptor("com.obvator.welritec.paylibpayment.impl.domain.network.response.invoice.InvoicePaymentParamJson.PaymentInstrumentValue",
                PaymentInstrumentValueSerializer,
                1)

    init {
        // The true flag makes value optional, so an absent key is not an error.
        descriptor.addElement("value",
            true)
    }

    public override fun serialize(encoder: Encoder, value: PaymentInstrumentValue) {
        val compositeOutput = encoder.beginStructure(descriptor)
        // With defaults off, a null value leaves an empty object, for example {}, while a non-null
        // one writes the value key.
        if (compositeOutput.shouldEncodeElementDefault(descriptor, 0) || value.value != null) {
            compositeOutput.encodeNullableSerializableElement(descriptor, 0, StringSerializer, value.value)
        }
        compositeOutput.endStructure(descriptor)
    }

    public override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(StringSerializer.nullable)
    }

    public override fun deserialize(decoder: Decoder): PaymentInstrumentValue {
        val compositeInput = decoder.beginStructure(descriptor)
        var i_value : String? = null
        var bitField0_ = 0
        var index_ = 0
        var READING_ = true
        while (READING_) {
            // -1 ends reading; since 0 is the only valid index, any other index throws
            // UnknownFieldException.
            index_ = compositeInput.decodeElementIndex(descriptor)
            when(index_) {
                -1 -> READING_ = false
                0 -> {
                    i_value = compositeInput.decodeNullableSerializableElement(descriptor, 0, StringSerializer, i_value)
                    bitField0_ = bitField0_ or 1
                }
                else -> throw UnknownFieldException(index_)
            }
        }
        compositeInput.endStructure(descriptor)
        // If the key never appeared, i_value is still null, which matches the constructor default.
        return PaymentInstrumentValue(
                value = i_value)
    }
}
