/*
 * Converts InvoiceBankInfoJson to and from a four-element structure keyed bank_name,
 * bank_country_code, bank_country_name and bank_image. By index, these map to name, countryCode,
 * countryName and image. Every element is optional and nullable. Encoding omits null properties
 * unless the encoder asks for defaults, and decoding leaves any absent key at null. Decoding reads
 * indices until the structure ends, then builds the object directly with no missing-field check.
 */
package invoice

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

internal object InvoiceBankInfoJsonSerializer : GeneratedSerializer<InvoiceBankInfoJson>  {
    override val descriptor: PluginGeneratedSerialDescriptor =
            PluginGeneratedSerialDescriptor("com.obvator.welritec.paylibpayment.impl.domain.network.response.invoice.InvoiceBankInfoJson",
                InvoiceBankInfoJsonSerializer,
                4)

    init {
        // The true flag marks each element optional, which is why an object without some or all of
        // these keys still decodes.
        descriptor.addElement("bank_name",
                true)
        descriptor.addElement("bank_country_code",
                true)
        descriptor.addElement("bank_country_name",
                true)
        descriptor.addElement("bank_image",
                true)
    }

    public override fun serialize(encoder: Encoder, value: InvoiceBankInfoJson) {
        val compositeOutput = encoder.beginStructure(descriptor)
        // A property is written when the encoder wants defaults encoded or when it is non-null.
        // With defaults off, a null name produces no bank_name key at all, and the same rule
        // applies to the three checks below.
        if (compositeOutput.shouldEncodeElementDefault(descriptor, 0) || value.name != null) {
            compositeOutput.encodeNullableSerializableElement(descriptor, 0, StringSerializer, value.name)
        }
        if (compositeOutput.shouldEncodeElementDefault(descriptor, 1) || value.countryCode != null) {
            compositeOutput.encodeNullableSerializableElement(descriptor, 1, StringSerializer, value.countryCode)
        }
        if (compositeOutput.shouldEncodeElementDefault(descriptor, 2) || value.countryName != null) {
            compositeOutput.encodeNullableSerializableElement(descriptor, 2, StringSerializer, value.countryName)
        }
        if (compositeOutput.shouldEncodeElementDefault(descriptor, 3) || value.image != null) {
            compositeOutput.encodeNullableSerializableElement(descriptor, 3, StringSerializer, value.image)
        }
        compositeOutput.endStructure(descriptor)
    }

    /**
     * Declares every element as a nullable string, matching the nullable handling used in
     * serialize and deserialize.
     */
    public override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(StringSerializer.nullable,
                StringSerializer.nullable,
                StringSerializer.nullable,
                StringSerializer.nullable)
    }

    public override fun deserialize(decoder: Decoder): InvoiceBankInfoJson {
        val compositeInput = decoder.beginStructure(descriptor)
        var i_name : String? = null
        var i_countryCode : String? = null
        var i_countryName : String? = null
        var i_image : String? = null
        var bitField0_ = 0
        var index_ = 0
        var READING_ = true
        while (READING_) {
            // Keys may arrive in any order; -1 ends the loop and any index above 3 throws
            // UnknownFieldException.
            index_ = compositeInput.decodeElementIndex(descriptor)
            when(index_) {
                -1 -> READING_ = false
                0 -> {
                    // The variable is reassigned on every match, so a repeated bank_name key
                    // leaves the last value read.
                    i_name = compositeInput.decodeNullableSerializableElement(descriptor, 0, StringSerializer, i_name)
                    bitField0_ = bitField0_ or 1
                }
                1 -> {
                    i_countryCode = compositeInput.decodeNullableSerializableElement(descriptor, 1, StringSerializer, i_countryCode)
                    bitField0_ = bitField0_ or 2
                }
                2 -> {
                    i_countryName = compositeInput.decodeNullableSerializableElement(descriptor, 2, StringSerializer, i_countryName)
                    bitField0_ = bitField0_ or 4
                }
                3 -> {
                    i_image = compositeInput.decodeNullableSerializableElement(descriptor, 3, StringSerializer, i_image)
                    bitField0_ = bitField0_ or 8
                }
                else -> throw UnknownFieldException(index_)
            }
        }
        compositeInput.endStructure(descriptor)
        // Example: {"bank_name":"X","bank_image":null} yields name X, with countryCode,
        // countryName and image all null.
        return InvoiceBankInfoJson(
                name = i_name,
                countryCode = i_countryCode,
                countryName = i_countryName,
                image = i_image)
    }
}
