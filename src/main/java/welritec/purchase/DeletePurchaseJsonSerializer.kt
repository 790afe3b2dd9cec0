/*
 * Converts DeletePurchaseJson to and from a kotlinx.serialization format, addressing the four
 * fields by element index 0 to 3 in the order the descriptor declares them. serialize writes
 * fields in index order, deserialize accepts keys in any order and builds the object once input
 * ends, and childSerializers supplies the element types to the descriptor. Index 3 is shared with
 * the companion array of DeletePurchaseJson, so both must agree.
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
object DeletePurchaseJsonSerializer : GeneratedSerializer<DeletePurchaseJson> {
    /**
     * The count 4 must equal the addElement calls. Each element is optional, so a missing key
     * leaves its property null. The keys message and description differ from the property names
     * errorMessage and errorDescription.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.obvator.welritec.paylibpayment.impl.domain.network.response.purchases.DeletePurchaseJson", this, 4).apply {
        addElement("code", true)
        addElement("message", true)
        addElement("description", true)
        addElement("errors", true)
    }

    @Suppress("UNCHECKED_CAST")
    override fun serialize(encoder: Encoder, value: DeletePurchaseJson) {
        val cursorEncoder = encoder.beginStructure(descriptor)
        val code = value.code
        // Null is every property's default, so a null field is skipped unless the encoder asks for
        // defaults. For example, code = null writes no code key under a default Json.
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
            // The unchecked cast relies on index 3 of the companion array holding
            // ListSerializer(PayloadItemSerializer); a null entry there would make the cast throw.
            cursorEncoder.encodeNullableSerializableElement(descriptor, 3, DeletePurchaseJson.childSerializers[3] as KSerializer<List<PayloadItem>>, errors)
        }
        cursorEncoder.endStructure(descriptor)
    }

    @Suppress("UNCHECKED_CAST")
    override fun childSerializers(): Array<KSerializer<*>> {
        // The order and nullability here must match the descriptor elements, because the
        // descriptor built with this serializer takes its element descriptors from this array.
        return arrayOf(Int.serializer().nullable, String.serializer().nullable, String.serializer().nullable, (DeletePurchaseJson.childSerializers[3] as KSerializer<Any>).nullable)
    }

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): DeletePurchaseJson {
        val cursorDecoder = decoder.beginStructure(descriptor)
        val kSerializers = DeletePurchaseJson.childSerializers
        var errors: List<PayloadItem>? = null
        var code: Int? = null
        var errorDescription: String? = null
        var errorMessage: String? = null
        var hasMoreElements = true
        while (hasMoreElements) {
            // Indices come in input order, so a body like {"message":"m","code":5} gives 1, then
            // 0, then -1, which ends the loop. Any index outside 0 to 3 raises
            // UnknownFieldException.
            when (val index = cursorDecoder.decodeElementIndex(descriptor)) {
                -1 ->
                    hasMoreElements = false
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
                else ->
                    throw UnknownFieldException(index)
            }
        }
        cursorDecoder.endStructure(descriptor)
        // Keys that never appeared keep their null starting values.
        return DeletePurchaseJson(code, errorMessage, errorDescription, errors)
    }
}
