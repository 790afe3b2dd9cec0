/*
 * Converts ApplicationInfoJson to and from a two-key structure, "purchase_id" and "invoice_id",
 * through kotlinx.serialization encoders and decoders. Element indices 0 and 1 tie the descriptor,
 * serialize, childSerializers and deserialize together, so all four must keep the same order. When
 * decoding, both keys must be present, though either value may be null.
 */
package app.purchase.response

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object ApplicationInfoJsonSerializer : GeneratedSerializer<ApplicationInfoJson> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.obvator.welritec.paylibpayment.impl.domain.network.response.applications.ApplicationInfoJson", ApplicationInfoJsonSerializer, 2).apply {
        // The false flag marks each element non-optional, and deserialize enforces that with its
        // bitmask check.
        addElement("purchase_id", false)
        addElement("invoice_id", false)
    }

    override fun serialize(encoder: Encoder, value: ApplicationInfoJson) {
        val compositeOutput: CompositeEncoder = encoder.beginStructure(descriptor)
        // Both fields are always written, nulls included, because neither element is optional.
        compositeOutput.encodeNullableSerializableElement(
            descriptor,
            0,
            String.serializer(),
            value.purchaseId
        )
        compositeOutput.encodeNullableSerializableElement(
            descriptor,
            1,
            String.serializer(),
            value.invoiceId
        )
        compositeOutput.endStructure(descriptor)
    }

    /**
     * These are nullable String serializers in element order: index 0 is purchase_id and index 1
     * is invoice_id.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            String.serializer().nullable,
            String.serializer().nullable
        )
    }

    override fun deserialize(decoder: Decoder): ApplicationInfoJson {
        var decodeDoneFlag = true
        var index = 0
        var bitMask0 = 0
        var local0: Any? = null
        var local1: Any? = null
        val compositeInput: CompositeDecoder = decoder.beginStructure(descriptor)
        while (decodeDoneFlag) {
            // Returns the next key's index, or -1 (CompositeDecoder.DECODE_DONE) when the
            // structure has no more keys. Any other value reaches the else branch and throws
            // UnknownFieldException.
            index = compositeInput.decodeElementIndex(descriptor)
            when (index) {
                -1 -> {
                    decodeDoneFlag = false
                }

                0 -> {
                    // If a key repeats, the value decoded later is the one kept.
                    local0 = compositeInput.decodeNullableSerializableElement(
                        descriptor,
                        0,
                        String.serializer(),
                        local0
                    )
                    // Bit 1 records that purchase_id was seen, even when its value was null.
                    bitMask0 = bitMask0 or 1
                }

                1 -> {
                    local1 = compositeInput.decodeNullableSerializableElement(
                        descriptor,
                        1,
                        String.serializer(),
                        local1
                    )
                    bitMask0 = bitMask0 or 2
                }

                else -> throw UnknownFieldException(index)
            }
        }
        compositeInput.endStructure(descriptor)
        // Both elements are required
        if ((bitMask0 and 3) != 3) {
            // Example: input with only "purchase_id" leaves bitMask0 at 1. Since 1 and 3 is 1, not
            // 3, this throws a missing-field error for invoice_id.
            throwMissingFieldException(bitMask0, 3, descriptor)
        }
        // The casts to String? hold because each local was either filled by String.serializer() or
        // left null.
        return ApplicationInfoJson(
            purchaseId = local0 as String?,
            invoiceId = local1 as String?
        )
    }
}
