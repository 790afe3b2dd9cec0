/*
 * Encodes and decodes ApplicationPurchaseInfoJson as a five-key structure: code, message,
 * description, errors and payload, at indices 0 to 4. Every element is optional, so encoding skips
 * null fields unless the encoder asks for defaults, and decoding accepts any subset of keys. The
 * errors list uses the serializer in ApplicationPurchaseInfoJson.serializers at index 3, and the
 * payload uses the PendingPermission serializer. Index order must match across the descriptor,
 * serialize, childSerializers and deserialize.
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
import mapping.PayloadItem
import purchase.PendingPermission
import welritec.purchase.PurchaseJson

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object ApplicationPurchaseInfoJsonSerializer :
    GeneratedSerializer<ApplicationPurchaseInfoJson> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.obvator.welritec.paylibpayment.impl.domain.network.response.applications.ApplicationPurchaseInfoJson", ApplicationPurchaseInfoJsonSerializer, 5).apply {
        // The true flag marks each element optional, which matches the null defaults of the data
        // class constructor.
        addElement("code", true)
        addElement("message", true)
        addElement("description", true)
        addElement("errors", true)
        addElement("payload", true)
    }

    override fun serialize(
        encoder: Encoder,
        value: ApplicationPurchaseInfoJson
    ) {
        val compositeOutput: CompositeEncoder = encoder.beginStructure(descriptor)
        val local0 = value.code
        // Example: with default settings a null code is left out, while code 0 is written because
        // it is not null. If shouldEncodeElementDefault returns true, the null is written
        // explicitly.
        if (compositeOutput.shouldEncodeElementDefault(descriptor, 0) || local0 != null) {
            compositeOutput.encodeNullableSerializableElement(
                descriptor,
                0,
                Int.serializer(),
                local0
            )
        }
        val local2 = value.errorMessage
        if (compositeOutput.shouldEncodeElementDefault(descriptor, 1) || local2 != null) {
            compositeOutput.encodeNullableSerializableElement(
                descriptor,
                1,
                String.serializer(),
                local2
            )
        }
        val local4 = value.errorDescription
        if (compositeOutput.shouldEncodeElementDefault(descriptor, 2) || local4 != null) {
            compositeOutput.encodeNullableSerializableElement(
                descriptor,
                2,
                String.serializer(),
                local4
            )
        }
        val local6 = value.errors
        if (compositeOutput.shouldEncodeElementDefault(descriptor, 3) || local6 != null) {
            // Slot 3 of the companion array holds ListSerializer(PayloadItemSerializer). The !!
            // throws NullPointerException if that slot is ever null.
            compositeOutput.encodeNullableSerializableElement(
                descriptor,
                3,
                ApplicationPurchaseInfoJson.serializers[3]!!,
                local6
            )
        }
        val local8 = value.purchase
        if (compositeOutput.shouldEncodeElementDefault(descriptor, 4) || local8 != null) {
            // The payload field, typed PurchaseJson, is written with the PendingPermission
            // serializer, so that object decides the payload's shape.
            compositeOutput.encodeNullableSerializableElement(
                descriptor,
                4,
                PendingPermission,
                local8
            )
        }
        compositeOutput.endStructure(descriptor)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // Each entry is wrapped with nullable to match the nullable fields, in index order 0 to 4.
        return arrayOf(
            Int.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            ApplicationPurchaseInfoJson.serializers[3]!!.nullable,
            PendingPermission.nullable
        )
    }

    override fun deserialize(decoder: Decoder): ApplicationPurchaseInfoJson {
        var decodeDoneFlag = true
        var index = 0
        var bitMask0 = 0
        var local0: Any? = null
        var local1: Any? = null
        var local2: Any? = null
        var local3: Any? = null
        var local4: Any? = null
        val compositeInput: CompositeDecoder = decoder.beginStructure(descriptor)
        while (decodeDoneFlag) {
            // -1 ends the loop, and any index outside 0..4 throws UnknownFieldException.
            index = compositeInput.decodeElementIndex(descriptor)
            when (index) {
                -1 -> {
                    decodeDoneFlag = false
                }

                0 -> {
                    local0 = compositeInput.decodeNullableSerializableElement(
                        descriptor,
                        0,
                        Int.serializer(),
                        local0
                    )
                    // bitMask0 collects 1, 2, 4, 8 and 16 for the keys seen. The result is built
                    // from the locals alone, so absent keys simply leave nulls.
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

                2 -> {
                    local2 = compositeInput.decodeNullableSerializableElement(
                        descriptor,
                        2,
                        String.serializer(),
                        local2
                    )
                    bitMask0 = bitMask0 or 4
                }

                3 -> {
                    local3 = compositeInput.decodeNullableSerializableElement(
                        descriptor,
                        3,
                        ApplicationPurchaseInfoJson.serializers[3]!!,
                        local3
                    )
                    bitMask0 = bitMask0 or 8
                }

                4 -> {
                    // Decoding goes through the PendingPermission serializer, and the result is
                    // cast to PurchaseJson? below.
                    local4 = compositeInput.decodeNullableSerializableElement(
                        descriptor,
                        4,
                        PendingPermission,
                        local4
                    )
                    bitMask0 = bitMask0 or 16
                }

                else -> throw UnknownFieldException(index)
            }
        }
        compositeInput.endStructure(descriptor)
        return ApplicationPurchaseInfoJson(
            code = local0 as Int?,
            errorMessage = local1 as String?,
            errorDescription = local2 as String?,
            errors = local3 as List<PayloadItem>?,
            purchase = local4 as PurchaseJson?
        )
    }
}
