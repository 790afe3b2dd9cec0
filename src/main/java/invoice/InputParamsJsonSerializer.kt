/*
 * Converts InputParamsJson to and from a three-element structure keyed hint, name and validator.
 * The descriptor built in init fixes the element order. Both serialize and deserialize address
 * elements by that index, so index 1 carries the code property under the key name. Decoding loops
 * over element indices and records each one seen in a bit mask. It rejects the result unless all
 * three were read.
 */
package invoice

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.internal.throwMissingFieldException

internal object InputParamsJsonSerializer : GeneratedSerializer<InputParamsJson> {
    override val descriptor: PluginGeneratedSerialDescriptor =
        PluginGeneratedSerialDescriptor("com.obvator.welritec.paylibpayment.impl.domain.network.response.invoice.InputParamsJson",
                InputParamsJsonSerializer,
                3)

    init {
        // Passing false marks each element as not optional, so a decoder treats its absence as an
        // error.
        descriptor.addElement("hint",
                false)
        // The code property is read and written under the key name, not code, so renaming this key
        // changes the wire format.
        descriptor.addElement("name",
                false)
        descriptor.addElement("validator",
                false)
    }

    public override fun serialize(encoder: Encoder, value: InputParamsJson) {
        val compositeOutput = encoder.beginStructure(descriptor)
        compositeOutput.encodeStringElement(descriptor, 0, value.hint)
        compositeOutput.encodeStringElement(descriptor, 1, value.code)
        compositeOutput.encodeStringElement(descriptor, 2, value.validator)
        compositeOutput.endStructure(descriptor)
    }

    public override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(StringSerializer,
                StringSerializer,
                StringSerializer)
    }

    public override fun deserialize(decoder: Decoder): InputParamsJson {
        val compositeInput = decoder.beginStructure(descriptor)
        var i_hint : String? = null
        var i_code : String? = null
        var i_validator : String? = null
        // Bit 1 marks hint, 2 marks code and 4 marks validator, so reading only hint and validator
        // leaves the mask at 1 or 4 = 5.
        var bitField0_ = 0
        var index_ = 0
        var READING_ = true
        while (READING_) {
            // decodeElementIndex returns -1 once the structure is exhausted, which ends the loop,
            // and any index above 2 throws UnknownFieldException.
            index_ = compositeInput.decodeElementIndex(descriptor)
            when(index_) {
                -1 -> READING_ = false
                0 -> {
                    i_hint = compositeInput.decodeStringElement(descriptor, 0)
                    bitField0_ = bitField0_ or 1
                }
                1 -> {
                    i_code = compositeInput.decodeStringElement(descriptor, 1)
                    bitField0_ = bitField0_ or 2
                }
                2 -> {
                    i_validator = compositeInput.decodeStringElement(descriptor, 2)
                    bitField0_ = bitField0_ or 4
                }
                else -> throw UnknownFieldException(index_)
            }
        }
        compositeInput.endStructure(descriptor)
        // all three elements are required
        if (7 != (bitField0_ and 7)) {
            // With the mask 5 from the example, 5 and 7 is 5, which differs from 7, so this throws
            // and reports the missing name element.
            throwMissingFieldException(bitField0_, 7, descriptor)
        }
        // The non-null assertions cannot fail here because the mask check above proves each
        // variable was assigned.
        return InputParamsJson(
                hint = i_hint!!,
                code = i_code!!,
                validator = i_validator!!)
    }
}
