/*
 * Encodes and decodes BuyApplicationJson as a five-key structure of code, message, description,
 * errors and payload, at indices 0 to 4, all optional. Null fields are omitted on encode unless
 * the encoder requests defaults, and absent keys decode to null. The payload is a nested
 * ApplicationInfoJson handled by ApplicationInfoJsonSerializer. The payload key itself may be
 * missing, but a payload object that lacks purchase_id or invoice_id makes the whole decode fail.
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

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object BuyApplicationJsonSerializer : GeneratedSerializer<BuyApplicationJson> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.obvator.welritec.paylibpayment.impl.domain.network.response.applications.BuyApplicationJson", BuyApplicationJsonSerializer, 5).apply {
        // Each true flag marks the key optional, so decoding does not require it.
        addElement("code", true)
        addElement("message", true)
        addElement("description", true)
        addElement("errors", true)
        addElement("payload", true)
    }

    override fun serialize(encoder: Encoder, value: BuyApplicationJson) {
        val compositeOutput: CompositeEncoder = encoder.beginStructure(descriptor)
        val local0 = value.code
        // A field is written when it is non-null or when shouldEncodeElementDefault reports that
        // defaults are encoded. For example, a null code is skipped under default settings.
        if (compositeOutput.shouldEncodeElementDefault(descriptor, 0) || local0 != null) {
            compositeOutput.encodeNullableSerializableElement(
                descriptor,
                0,
                Int.serializer(),
                local0
            )
        }
        val local2 = value.message
        if (compositeOutput.shouldEncodeElementDefault(descriptor, 1) || local2 != null) {
            compositeOutput.encodeNullableSerializableElement(
                descriptor,
                1,
                String.serializer(),
                local2
            )
        }
        val local4 = value.description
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
            // BuyApplicationJson.serializers must hold a non-null serializer at index 3, matching
            // this element's position. Otherwise the !! throws here, in childSerializers and in
            // deserialize.
            compositeOutput.encodeNullableSerializableElement(
                descriptor,
                3,
                BuyApplicationJson.serializers[3]!!,
                local6
            )
        }
        val local8 = value.payload
        if (compositeOutput.shouldEncodeElementDefault(descriptor, 4) || local8 != null) {
            // ApplicationInfoJsonSerializer writes the nested payload and always emits both
            // purchase_id and invoice_id, even when they are null.
            compositeOutput.encodeNullableSerializableElement(
                descriptor,
                4,
                ApplicationInfoJsonSerializer,
                local8
            )
        }
        compositeOutput.endStructure(descriptor)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // The order must follow the descriptor indices, and each serializer is made nullable to
        // match the nullable fields.
        return arrayOf(
            Int.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            BuyApplicationJson.serializers[3]!!.nullable,
            ApplicationInfoJsonSerializer.nullable
        )
    }

    override fun deserialize(decoder: Decoder): BuyApplicationJson {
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
            // Returns -1 when the structure ends; any index other than -1 through 4 throws
            // UnknownFieldException.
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
                        BuyApplicationJson.serializers[3]!!,
                        local3
                    )
                    bitMask0 = bitMask0 or 8
                }

                4 -> {
                    // A payload object missing either inner key throws a missing-field error from
                    // inside this call, which aborts the outer decode.
                    local4 = compositeInput.decodeNullableSerializableElement(
                        descriptor,
                        4,
                        ApplicationInfoJsonSerializer,
                        local4
                    )
                    // bitMask0 gathers 1, 2, 4, 8 and 16 for the keys seen. Construction below
                    // uses only the locals, so absent keys just pass null.
                    bitMask0 = bitMask0 or 16
                }

                else -> throw UnknownFieldException(index)
            }
        }
        compositeInput.endStructure(descriptor)
        // Example: the body {"code": 0, "payload": {"purchase_id": "p", "invoice_id": null}} gives
        // code 0 and null message, description and errors, plus a payload with purchaseId "p" and
        // invoiceId null.
        return BuyApplicationJson(
            code = local0 as Int?,
            message = local1 as String?,
            description = local2 as String?,
            errors = local3 as List<PayloadItem>?,
            payload = local4 as ApplicationInfoJson?
        )
    }
}
