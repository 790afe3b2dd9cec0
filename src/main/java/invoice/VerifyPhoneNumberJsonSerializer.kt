/*
 * Encodes and decodes VerifyPhoneNumberJson with two optional, nullable elements: "error", handled
 * by ErrorJsonSerializer, and "action_params", handled by ActionParamsJsonSerializer and held in
 * the userActions property. Neither key is required, so an empty object decodes with status 0.
 * serialize skips null elements unless the encoder asks for defaults, and deserialize passes the
 * collected values and a bit mask to the VerifyPhoneNumberJson status constructor.
 */
@file:OptIn(InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package invoice

import network.ErrorJson
import network.ErrorJsonSerializer
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object VerifyPhoneNumberJsonSerializer : GeneratedSerializer<VerifyPhoneNumberJson> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        serialName = "com.obvator.welritec.paylibpayment.impl.domain.network.response.invoice.VerifyPhoneNumberJson",
        generatedSerializer = this,
        elementsCount = 2
    ).apply {
        // The true argument marks both elements as optional in the descriptor.
        addElement("error", true)
        addElement("action_params", true)
    }

    override fun serialize(encoder: Encoder, value: VerifyPhoneNumberJson) {
        val serialDesc = descriptor
        val output = encoder.beginStructure(serialDesc)
        // An element is written when the encoder wants defaults or the value is non-null. With
        // both false, as for error = null, the "error" key is left out entirely rather than
        // written as null.
        if (output.shouldEncodeElementDefault(serialDesc, 0) || value.error != null) {
            output.encodeNullableSerializableElement(serialDesc, 0, ErrorJsonSerializer, value.error)
        }
        if (output.shouldEncodeElementDefault(serialDesc, 1) || value.userActions != null) {
            output.encodeNullableSerializableElement(
                serialDesc,
                1,
                ActionParamsJsonSerializer,
                value.userActions
            )
        }
        output.endStructure(serialDesc)
    }

    /**
     * Both child serializers are wrapped with nullable, since either element may hold null.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(ErrorJsonSerializer.nullable, ActionParamsJsonSerializer.nullable)

    override fun deserialize(decoder: Decoder): VerifyPhoneNumberJson {
        var status = 0
        var local0: Any? = null
        var local1: Any? = null
        val serialDesc = descriptor
        val input = decoder.beginStructure(serialDesc)
        cycle@ while (true) {
            when (val index = input.decodeElementIndex(serialDesc)) {
                CompositeDecoder.DECODE_DONE -> {
                    break@cycle
                }

                0 -> {
                    // The nullable decode accepts an explicit JSON null, so bit 1 is set even when
                    // error decodes to null. status therefore records that the key was present,
                    // not that its value is non-null.
                    local0 = input.decodeNullableSerializableElement(
                        serialDesc,
                        0,
                        ErrorJsonSerializer,
                        local0
                    )
                    status = status or 1
                    continue@cycle
                }

                1 -> {
                    local1 = input.decodeNullableSerializableElement(
                        serialDesc,
                        1,
                        ActionParamsJsonSerializer,
                        local1
                    )
                    status = status or 2
                }

                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(serialDesc)
        // status is passed on with the values, so a body with only "action_params" gives status 2
        // and leaves local0 null.
        return VerifyPhoneNumberJson(status, local0 as ErrorJson?, local1 as ActionParamsJson?)
    }
}
