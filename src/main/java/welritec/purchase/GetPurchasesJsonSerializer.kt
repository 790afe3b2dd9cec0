/*
 * Converts GetPurchasesJson to and from a kotlinx.serialization format over five indexed elements
 * in descriptor order. serialize writes the non-null fields in index order, and deserialize
 * gathers keys in any order into locals before constructing the object. Both list elements, errors
 * at index 3 and purchases at index 4, use the serializers stored in the companion array of
 * GetPurchasesJson. The indices there, in the descriptor and in childSerializers must stay
 * aligned.
 */
package welritec.purchase

import kotlinx.serialization.ExperimentalSerializationApi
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
import welritec.json.PayloadItem

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object GetPurchasesJsonSerializer : GeneratedSerializer<GetPurchasesJson> {
    /**
     * The count 5 must equal the addElement calls, and all elements are optional so absent keys
     * decode as null. The payload key holds the purchases list, while message and description hold
     * errorMessage and errorDescription.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.obvator.welritec.paylibpayment.impl.domain.network.response.purchases.GetPurchasesJson", this, 5).apply {
        addElement("code", true)
        addElement("message", true)
        addElement("description", true)
        addElement("errors", true)
        addElement("payload", true)
    }

    @Suppress("UNCHECKED_CAST")
    override fun serialize(encoder: Encoder, value: GetPurchasesJson) {
        val cursorEncoder = encoder.beginStructure(descriptor)
        val code = value.code
        // Null matches every property's default, so a null field is left out unless the encoder
        // requests defaults; code = null therefore writes no code key under a default Json.
        if (cursorEncoder.shouldEncodeElementDefault(descriptor, 0) || code != null) {
            cursorEncoder.encodeNullableSerializableElement(descriptor, 0, Int.serializer(), code)
        }
        val errorMessage = value.errorMessage
        if (cursorEncoder.shouldEncodeElementDefault(descriptor, 1) || errorMessage != null) {
            cursorEncoder.encodeNullableSerializableElement(descriptor, 1, String.serializer(), errorMessage)
        }
        val errorDescription = value.errorDescription
        if (cursorEncoder.shouldEncodeElementDefault(descriptor, 2) || errorDescription != null) {
            cursorEncoder.encodeNullableSerializableElement(descriptor, 2, String.serializer(), errorDescription)
        }
        // The companion array is read once here and serves both list elements below.
        val kSerializers = GetPurchasesJson.childSerializers
        val errors = value.errors
        if (cursorEncoder.shouldEncodeElementDefault(descriptor, 3) || errors != null) {
            cursorEncoder.encodeNullableSerializableElement(descriptor, 3, kSerializers[3] as KSerializer<List<PayloadItem>>, errors)
        }
        val purchases = value.purchases
        if (cursorEncoder.shouldEncodeElementDefault(descriptor, 4) || purchases != null) {
            // The cast assumes index 4 holds ListSerializer(PurchaseJsonSerializer); a null or
            // different entry there would fail at this point.
            cursorEncoder.encodeNullableSerializableElement(descriptor, 4, kSerializers[4] as KSerializer<List<PurchaseJson>>, purchases)
        }
        cursorEncoder.endStructure(descriptor)
    }

    @Suppress("UNCHECKED_CAST")
    override fun childSerializers(): Array<KSerializer<*>> {
        // The element descriptors of the descriptor come from this array, so its order must follow
        // indices 0 to 4 and each entry must be nullable to match the properties.
        return arrayOf(Int.serializer().nullable, String.serializer().nullable, String.serializer().nullable, (GetPurchasesJson.childSerializers[3] as KSerializer<Any>).nullable, (GetPurchasesJson.childSerializers[4] as KSerializer<Any>).nullable)
    }

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): GetPurchasesJson {
        val cursorDecoder = decoder.beginStructure(descriptor)
        val kSerializers = GetPurchasesJson.childSerializers
        var errors: List<PayloadItem>? = null
        var purchases: List<PurchaseJson>? = null
        var code: Int? = null
        var errorDescription: String? = null
        var errorMessage: String? = null
        var hasMoreElements = true
        while (hasMoreElements) {
            // The body {"payload":[],"code":7} yields index 4, then 0, then -1. The result is
            // purchases = empty list and code = 7, and any unexpected index raises
            // UnknownFieldException.
            when (val index = cursorDecoder.decodeElementIndex(descriptor)) {
                -1 -> {
                    hasMoreElements = false
                }
                0 -> {
                    code = cursorDecoder.decodeNullableSerializableElement(descriptor, 0, Int.serializer(), code)
                }
                1 -> {
                    errorMessage = cursorDecoder.decodeNullableSerializableElement(descriptor, 1, String.serializer(), errorMessage)
                }
                2 -> {
                    errorDescription = cursorDecoder.decodeNullableSerializableElement(descriptor, 2, String.serializer(), errorDescription)
                }
                3 -> {
                    errors = cursorDecoder.decodeNullableSerializableElement(descriptor, 3, kSerializers[3] as KSerializer<List<PayloadItem>>, errors)
                }
                4 -> {
                    purchases = cursorDecoder.decodeNullableSerializableElement(descriptor, 4, kSerializers[4] as KSerializer<List<PurchaseJson>>, purchases)
                }
                else -> {
                    throw UnknownFieldException(index)
                }
            }
        }
        cursorDecoder.endStructure(descriptor)
        // Keys absent from the input leave their properties null, so an empty object produces all
        // nulls.
        return GetPurchasesJson(code, errorMessage, errorDescription, errors, purchases)
    }
}
