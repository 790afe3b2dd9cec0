/*
 * Encodes and decodes RequestSmsJson as a structure of two optional elements, error at index 0 and
 * action_params at index 1. The descriptor fixes the names and indices, and childSerializers lists
 * matching nullable serializers in the same order. Serialize and deserialize address each element
 * by those indices, so all three must change together. The scheme is the same as for the invoice
 * post serializer, only with fewer elements.
 */
package invoice

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import data.network.response.ErrorJson
import data.network.response.ErrorJsonSerializer

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
internal object RequestSmsJsonSerializer :
    GeneratedSerializer<RequestSmsJson> {
    override val descriptor: SerialDescriptor = run {
        // elementsCount is 2 and must equal the number of addElement calls below, which assign
        // indices in call order.
        val _descriptor = PluginGeneratedSerialDescriptor(
            serialName = "com.obvator.welritec.paylibpayment.impl.domain.network.response.invoice.RequestSmsJson",
            generatedSerializer = RequestSmsJsonSerializer,
            elementsCount = 2,
        )
        _descriptor.addElement(
            name = "error",
            isOptional = true,
        )
        // Index 1; like error it is optional, so input without this key still decodes.
        _descriptor.addElement(
            name = "action_params",
            isOptional = true,
        )
        _descriptor
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // Entries follow indices 0 and 1, and both allow null because both properties may be
        // missing.
        return arrayOf(ErrorJsonSerializer.nullable, ActionParamsJsonSerializer.nullable)
    }

    override fun serialize(encoder: Encoder, `value`: RequestSmsJson) {
        val serialDesc = descriptor

        val compositeEncoder = encoder.beginStructure(serialDesc)
        // Null fields are written only when the format is set to encode defaults
        if (compositeEncoder.shouldEncodeElementDefault(serialDesc, 0) || value.error != null)
            compositeEncoder.encodeNullableSerializableElement(serialDesc, 0, ErrorJsonSerializer, value.error)
        if (compositeEncoder.shouldEncodeElementDefault(serialDesc, 1) || value.userActions != null)
            compositeEncoder.encodeNullableSerializableElement(serialDesc, 1, ActionParamsJsonSerializer, value.userActions)
        // Each element is written only when it is non-null or the format encodes defaults. So a
        // value with both fields null and defaults off gives an empty structure, which
        // endStructure still closes.
        compositeEncoder.endStructure(serialDesc)
    }

    override fun deserialize(decoder: Decoder): RequestSmsJson {
        val serialDesc = descriptor

        val compositeDecoder = decoder.beginStructure(serialDesc)
        var readNext = true
        var error: ErrorJson? = null
        var userActions: ActionParamsJson? = null
        // The loop reads element indices until -1, which marks the end; keys missing from the
        // input leave their field null.
        while (readNext) {
            val index = compositeDecoder.decodeElementIndex(serialDesc)
            when (index) {
                -1 -> {
                    readNext = false
                }

                0 -> {
                    error = compositeDecoder.decodeNullableSerializableElement(serialDesc, 0, ErrorJsonSerializer, error)
                }

                1 -> {
                    // The earlier value is passed as the previous one, so a repeated action_params
                    // key is decoded again and the last one wins.
                    userActions = compositeDecoder.decodeNullableSerializableElement(serialDesc, 1, ActionParamsJsonSerializer, userActions)
                }

                else -> {
                    // Any index other than 0 or 1 fails decoding with UnknownFieldException.
                    throw UnknownFieldException(index)
                }
            }
        }

        compositeDecoder.endStructure(serialDesc)
        // Arguments are passed by position, error first and then userActions.
        return RequestSmsJson(
            error,
            userActions,
        )
    }
}
