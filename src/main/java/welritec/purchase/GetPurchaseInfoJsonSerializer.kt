/*
 * Converts GetPurchaseInfoJson to and from a kotlinx.serialization format over five indexed
 * elements, in the order the descriptor adds them. serialize emits only non-null fields unless
 * defaults are requested. deserialize collects keys in any order into locals and constructs the
 * object after the structure ends. The errors list serializer comes from the companion array at
 * index 3, while the purchase element uses PurchaseJsonSerializer directly.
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
object GetPurchaseInfoJsonSerializer : GeneratedSerializer<GetPurchaseInfoJson> {
    /**
     * The count 5 must equal the addElement calls, and every element is optional so absent keys
     * decode as null. The payload key carries the purchase property, and message and description
     * carry errorMessage and errorDescription.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.obvator.welritec.paylibpayment.impl.domain.network.response.purchases.GetPurchaseInfoJson", this, 5).apply {
        addElement("code", true)
        addElement("message", true)
        addElement("description", true)
        addElement("errors", true)
        addElement("payload", true)
    }

    @Suppress("UNCHECKED_CAST")
    override fun serialize(encoder: Encoder, value: GetPurchaseInfoJson) {
        val cursorEncoder = encoder.beginStructure(descriptor)
        val code = value.code
        // Each field is written only when non-null or when the encoder wants defaults. With a
        // default Json, a value holding just purchase produces a body with only a payload key.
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
        val errors = value.errors
        if (cursorEncoder.shouldEncodeElementDefault(descriptor, 3) || errors != null) {
            // This cast assumes index 3 of the companion array is
            // ListSerializer(PayloadItemSerializer); changing or nulling that entry breaks it.
            cursorEncoder.encodeNullableSerializableElement(descriptor, 3, GetPurchaseInfoJson.childSerializers[3] as KSerializer<List<PayloadItem>>, errors)
        }
        val purchase = value.purchase
        if (cursorEncoder.shouldEncodeElementDefault(descriptor, 4) || purchase != null) {
            // Index 4 of the companion array is null and is never read; the purchase element
            // always uses PurchaseJsonSerializer here.
            cursorEncoder.encodeNullableSerializableElement(descriptor, 4, PurchaseJsonSerializer, purchase)
        }
        cursorEncoder.endStructure(descriptor)
    }

    @Suppress("UNCHECKED_CAST")
    override fun childSerializers(): Array<KSerializer<*>> {
        // The descriptor builds its element descriptors from this array, so the entries must
        // follow index order 0 to 4 and be nullable like the properties.
        return arrayOf(Int.serializer().nullable, String.serializer().nullable, String.serializer().nullable, (GetPurchaseInfoJson.childSerializers[3] as KSerializer<Any>).nullable, PurchaseJsonSerializer.nullable)
    }

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): GetPurchaseInfoJson {
        val cursorDecoder = decoder.beginStructure(descriptor)
        val kSerializers = GetPurchaseInfoJson.childSerializers
        var errors: List<PayloadItem>? = null
        var purchase: PurchaseJson? = null
        var code: Int? = null
        var errorDescription: String? = null
        var errorMessage: String? = null
        var hasMoreElements = true
        while (hasMoreElements) {
            // For the body {"payload":{...},"code":0}, the indices come as 4, then 0, then -1. Any
            // other index throws UnknownFieldException, and -1 stops the loop.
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
                    purchase = cursorDecoder.decodeNullableSerializableElement(descriptor, 4, PurchaseJsonSerializer, purchase)
                }
                else -> {
                    throw UnknownFieldException(index)
                }
            }
        }
        cursorDecoder.endStructure(descriptor)
        // A field whose key never appeared is passed as null, so an empty object gives all nulls.
        return GetPurchaseInfoJson(code, errorMessage, errorDescription, errors, purchase)
    }
}
