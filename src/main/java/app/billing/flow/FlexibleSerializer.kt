/*
 * Provides one KSerializer that works in one of two modes chosen by the constructor: an enum
 * serializer over a given array of constants, or a JSON-only polymorphic serializer for
 * PaymentParam. The kind field picks the mode and source holds its data: the enum array for kind
 * 0, the PaymentParam class for kind 1. serialize, deserialize and toString all branch on kind and
 * cast source to match. The enum descriptor's elements are filled by PaymentEffectAction with kind
 * 0, which reads the constants back out of this serializer's source.
 */
package app.billing.flow

import kotlin.reflect.KClass
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.serializerOrNull
import params.DeeplinkParam
import params.OtherParam
import params.PaymentInstrumentTypeParam
import params.PaymentInstrumentValueParam
import params.PaymentParam
import params.PaymentUrlParam
import params.PaysysOrderIdParam

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
class FlexibleSerializer : KSerializer<Any> {
    /**
     * 0 means enum mode; every other value takes the polymorphic branches.
     */
    @JvmField
    val kind: Int

    /**
     * Holds the enum array when kind is 0 and the PaymentParam KClass otherwise. Each method's
     * casts depend on it matching kind.
     */
    @JvmField
    val source: Any?

    override val descriptor: SerialDescriptor

    @Suppress("UNCHECKED_CAST")
    constructor(name: String, values: Array<Enum<*>>) {
        // kind and source must be set before the descriptor is built. buildSerialDescriptor runs
        // the builder at once, and the builder receives this serializer and reads source to add
        // one element per constant.
        kind = 0
        source = values
        descriptor = buildSerialDescriptor(name, SerialKind.ENUM, builder = PaymentEffectAction(this, 0, name) as ClassSerialDescriptorBuilder.() -> Unit)
    }

    constructor() {
        kind = 1
        source = PaymentParam::class
        // The sealed descriptor declares no elements. Its serial name only wraps the base class
        // simple name, giving JsonContentPolymorphicSerializer<PaymentParam>.
        descriptor = buildSerialDescriptor("JsonContentPolymorphicSerializer<" + (source as KClass<*>).simpleName + ">", PolymorphicKind.SEALED)
    }

    @Suppress("UNCHECKED_CAST")
    override fun serialize(encoder: Encoder, value: Any) {
        when (this.kind) {
            0 -> {
                val values = this.source as Array<Enum<*>>
                // Encodes the constant's position in the array, so reordering the array changes
                // the written index. A constant that is not in the array yields -1 and goes to the
                // error below.
                val index = values.indexOf(value as Enum<*>)
                if (index != -1) {
                    encoder.encodeEnum(this.descriptor, index)
                    return
                }
                // The message lists every allowed constant through contentToString, e.g. "[A, B]".
                val s = value.toString() + " is not a valid enum " + this.descriptor.serialName + ", must be one of " + values.contentToString()
                throw SerializationException(s)
            }
            else -> {
                val baseClass = this.source as KClass<*>
                if (baseClass.java.isInstance(value)) {
                    // the base class has no default serializer to look up
                }
                // The serializer is looked up from the runtime class of value, not from the base
                // class. A class with no generated serializer gets null and fails with the message
                // below.
                val serializer = value::class.serializerOrNull() as KSerializer<Any>?
                if (serializer == null) {
                    val name = value::class.simpleName
                    throw SerializationException("Class '" + (name ?: value::class.toString()) + "' is not registered for polymorphic serialization " + "in the scope of '" + baseClass.simpleName + "'" + ".\nMark the base class as 'sealed' or register the serializer explicitly.")
                }
                // Writes the concrete class's own fields with no type discriminator. Reading back
                // instead relies on the "key" field.
                serializer.serialize(encoder, value)
                return
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): Any {
        when (this.kind) {
            0 -> {
                val index = decoder.decodeEnum(this.descriptor)
                val values = this.source as Array<Enum<*>>
                // The index from the decoder is bounds-checked before use. For example, 5 against
                // a three-constant array throws instead of indexing out of range.
                if (index < 0 || index >= values.size) {
                    throw SerializationException(index.toString() + " is not among valid " + this.descriptor.serialName + " enum values, values size is " + values.size)
                }
                return values[index]
            }
            else -> {
                // Only Json decoders are supported; any other decoder fails this cast with
                // ClassCastException.
                val jsonDecoder = decoder as JsonDecoder
                val element = jsonDecoder.decodeJsonElement()
                // A missing key, or a key whose content matches none of the five names, falls
                // through to OtherParam. An element that is not a JSON object makes jsonObject
                // throw.
                val key = element.jsonObject["key"]
                val content = key?.jsonPrimitive?.content
                val serializer = when (content) {
                    "payment_instrument_type" -> PaymentInstrumentTypeParam.serializer()
                    "paysys_order_id" -> PaysysOrderIdParam.serializer()
                    "payment_instrument_value" -> PaymentInstrumentValueParam.serializer()
                    "payment_url" -> PaymentUrlParam.serializer()
                    "deeplink" -> DeeplinkParam.serializer()
                    else -> OtherParam.serializer()
                }
                // The whole element, key included, is decoded with the chosen concrete serializer
                // under the same Json instance and configuration.
                return jsonDecoder.json.decodeFromJsonElement(serializer, element)
            }
        }
    }

    override fun toString(): String {
        when (this.kind) {
            // Enum mode reports a name in the library enum serializer's style, e.g.
            // kotlinx.serialization.internal.EnumSerializer<Name>. The polymorphic mode falls back
            // to the default object string.
            0 -> return "kotlinx.serialization.internal.EnumSerializer<" + this.descriptor.serialName + '>'
            else -> return super.toString()
        }
    }
}
