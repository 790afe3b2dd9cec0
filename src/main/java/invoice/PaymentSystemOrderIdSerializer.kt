/*
 * Reads and writes PaymentSystemOrderId as a one-element structure whose single key, value, is
 * optional and may hold a string or null. serialize emits the key for a non-null value, and for a
 * null one only when the encoder is set to encode defaults. deserialize accepts the key once,
 * repeatedly or not at all, and returns the last value read or null.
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

internal object PaymentSystemOrderIdSerializer : GeneratedSerializer<PaymentSystemOrderId> {
    override val descriptor: PluginGeneratedSerialDescriptor =
            PluginGeneratedSerialDescriptor("com.obvator.welritec.paylibpayment.impl.domain.network.response.invoice.InvoicePaymentParamJson.PaymentSystemOrderId",
                PaymentSystemOrderIdSerializer,
                1)

    init {
        // Marked optional, so input without a value key decodes to null instead of failing.
        descriptor.addElement("value",
            true)
    }

    public override fun serialize(encoder: Encoder, value: PaymentSystemOrderId) {
        val compositeOutput = encoder.beginStructure(descriptor)
        // Example: a null value with defaults off writes {}, while the value "A1" writes
        // {"value":"A1"}.
        if (compositeOutput.shouldEncodeElementDefault(descriptor, 0) || value.value != null) {
            compositeOutput.encodeNullableSerializableElement(descriptor, 0, StringSerializer, value.value)
        }
        compositeOutput.endStructure(descriptor)
    }

    public override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(StringSerializer.nullable)
    }

    public override fun deserialize(decoder: Decoder): PaymentSystemOrderId {
        val compositeInput = decoder.beginStructure(descriptor)
        var i_value : String? = null
        var bitField0_ = 0
        var index_ = 0
        var READING_ = true
        while (READING_) {
            // Index 0 is the only element; -1 ends the loop and any other index throws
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
        // This object can call the internal constructor because it is declared in the same module
        // as the class.
        return PaymentSystemOrderId(
                value = i_value)
    }
}
