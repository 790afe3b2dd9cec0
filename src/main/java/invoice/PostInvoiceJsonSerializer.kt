/*
 * Encodes and decodes PostInvoiceJson by hand as a structure of four optional elements, each
 * addressed by a fixed index. The descriptor fixes the names and order of those indices, and
 * childSerializers lists one nullable serializer per index in the same order. Both serialize and
 * deserialize rely on that numbering, so all three must change together. Decoding starts every
 * field at null and fills only the ones found in the input.
 */
package invoice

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
import network.ErrorJson
import network.ErrorJsonSerializer

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
internal object PostInvoiceJsonSerializer :
    GeneratedSerializer<PostInvoiceJson> {
    override val descriptor: SerialDescriptor = run {
        // elementsCount must equal the number of addElement calls below, which is four here.
        val _descriptor = PluginGeneratedSerialDescriptor(
            serialName = "com.obvator.welritec.paylibpayment.impl.domain.network.response.invoice.PostInvoiceJson",
            generatedSerializer = PostInvoiceJsonSerializer,
            elementsCount = 4,
        )
        // Each addElement takes the next index, so error is 0, action_params 1, deeplink 2 and
        // form_url 3, and isOptional lets the input leave the key out.
        _descriptor.addElement(
            name = "error",
            isOptional = true,
        )
        _descriptor.addElement(
            name = "action_params",
            isOptional = true,
        )
        _descriptor.addElement(
            name = "deeplink",
            isOptional = true,
        )
        _descriptor.addElement(
            name = "form_url",
            isOptional = true,
        )
        _descriptor
    }

    /**
     * The order must follow the descriptor indices, and each entry is nullable because every
     * property of PostInvoiceJson accepts null.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            ErrorJsonSerializer.nullable,
            ActionParamsJsonSerializer.nullable,
            String.serializer().nullable,
            String.serializer().nullable
        )
    }

    override fun serialize(encoder: Encoder, `value`: PostInvoiceJson) {
        val serialDesc = descriptor

        val compositeEncoder = encoder.beginStructure(serialDesc)
        // Null fields are written only when the format is set to encode defaults
        if (compositeEncoder.shouldEncodeElementDefault(serialDesc, 0) || value.error != null)
            compositeEncoder.encodeNullableSerializableElement(serialDesc, 0, ErrorJsonSerializer, value.error)
        if (compositeEncoder.shouldEncodeElementDefault(serialDesc, 1) || value.userActions != null)
            compositeEncoder.encodeNullableSerializableElement(serialDesc, 1, ActionParamsJsonSerializer, value.userActions)
        if (compositeEncoder.shouldEncodeElementDefault(serialDesc, 2) || value.sbolPayDeepLink != null)
            compositeEncoder.encodeNullableSerializableElement(serialDesc, 2, String.serializer(), value.sbolPayDeepLink)
        if (compositeEncoder.shouldEncodeElementDefault(serialDesc, 3) || value.formUrl != null)
            compositeEncoder.encodeNullableSerializableElement(serialDesc, 3, String.serializer(), value.formUrl)
        // endStructure must pair with beginStructure even when nothing was written. For example, a
        // value with all four fields null and defaults off gives an empty structure.
        compositeEncoder.endStructure(serialDesc)
    }

    override fun deserialize(decoder: Decoder): PostInvoiceJson {
        val serialDesc = descriptor

        val compositeDecoder = decoder.beginStructure(serialDesc)
        // The loop below runs until the decoder signals the end; keys may arrive in any order.
        var readNext = true
        var error: ErrorJson? = null
        var userActions: ActionParamsJson? = null
        var sbolPayDeepLink: String? = null
        var formUrl: String? = null
        while (readNext) {
            val index = compositeDecoder.decodeElementIndex(serialDesc)
            when (index) {
                -1 -> {
                    // -1 is CompositeDecoder.DECODE_DONE, which marks the end of the structure and
                    // stops the loop.
                    readNext = false
                }

                0 -> {
                    // The current value is passed as the previous one, so a key that appears twice
                    // is decoded again and the later value is kept.
                    error = compositeDecoder.decodeNullableSerializableElement(serialDesc, 0, ErrorJsonSerializer, error)
                }

                1 -> {
                    userActions = compositeDecoder.decodeNullableSerializableElement(serialDesc, 1, ActionParamsJsonSerializer, userActions)
                }

                2 -> {
                    sbolPayDeepLink = compositeDecoder.decodeNullableSerializableElement(serialDesc, 2, String.serializer(), sbolPayDeepLink)
                }

                3 -> {
                    formUrl = compositeDecoder.decodeNullableSerializableElement(serialDesc, 3, String.serializer(), formUrl)
                }

                else -> {
                    // An index outside 0..3 aborts decoding instead of being skipped.
                    throw UnknownFieldException(index)
                }
            }
        }

        compositeDecoder.endStructure(serialDesc)
        // Fields not seen in the input stay null, so an input holding only form_url yields an
        // object with formUrl set and the other three null.
        return PostInvoiceJson(
            error,
            userActions,
            sbolPayDeepLink,
            formUrl,
        )
    }
}
