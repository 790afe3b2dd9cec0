/*
 * Writes any value as an empty object and reads one back as Unit. The object-kind descriptor named
 * "kotlin.Unit" is built lazily by SwitchedLambda kind 0 on first access.
 */
package app.billing.flow

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

class LazyDescriptorSerializer : KSerializer<Any> {
    @JvmField
    val lazyDescriptor =
        lazy(LazyThreadSafetyMode.PUBLICATION, SwitchedLambda(0, this))

    override val descriptor: SerialDescriptor
        get() = lazyDescriptor.value as SerialDescriptor

    override fun serialize(
        encoder: Encoder,
        value: Any,
    ) {
        encoder.beginStructure(descriptor).endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): Any {
        decoder.beginStructure(descriptor).endStructure(descriptor)
        return Unit
    }
}
