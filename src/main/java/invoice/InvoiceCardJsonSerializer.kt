/*
 * Converts InvoiceCardJson to and from a structured format such as JSON, using a descriptor of 18
 * elements built by hand. The descriptor fixes each element's index and key. serialize writes
 * elements in that index order, childSerializers returns one serializer per index, and deserialize
 * maps each index back to a local variable before calling the constructor. These three members and
 * the addElement list must stay aligned, because a key added, removed or moved in one place shifts
 * every index after it. During decoding, a bit mask records which elements were seen, and only the
 * card_id bit is required.
 */
package invoice

import app.welritec.invoice.PaymentWay
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
internal object InvoiceCardJsonSerializer : GeneratedSerializer<InvoiceCardJson> {
    /**
     * The element count 18 passed here must equal the number of addElement calls below. Element i
     * is the i-th call, counting from 0.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.obvator.welritec.paylibpayment.impl.domain.network.response.invoice.InvoiceCardJson",
        this,
        18
    ).apply {
        // card_id is the only element declared non-optional, and it fills the id property. A
        // decoded object without it fails the check after the decoding loop.
        addElement("card_id", isOptional = false)
        addElement("name", isOptional = true)
        addElement("status", isOptional = true)
        // From here on, key names differ from property names in several places: masked_pan fills
        // maskedNumber.
        addElement("masked_pan", isOptional = true)
        addElement("expiry_date", isOptional = true)
        addElement("cardholder", isOptional = true)
        addElement("payment_system", isOptional = true)
        addElement("payment_system_image", isOptional = true)
        addElement("image", isOptional = true)
        // paysys, paysys_code and paysys_image fill paymentOperator, paymentOperatorCode and
        // paymentOperatorImage.
        addElement("paysys", isOptional = true)
        addElement("paysys_code", isOptional = true)
        addElement("paysys_image", isOptional = true)
        // The names cross over here. payment_way_code (index 12) holds the PaymentWay value in
        // paymentWay, while payment_way (index 13) holds the string paymentWayName.
        addElement("payment_way_code", isOptional = true)
        addElement("payment_way", isOptional = true)
        addElement("payment_way_logo", isOptional = true)
        addElement("bank_info", isOptional = true)
        // loyalty_perhaps at index 16 carries the Boolean loyaltyAvailability, which is separate
        // from the loyalty object at index 17.
        addElement("loyalty_perhaps", isOptional = true)
        addElement("loyalty", isOptional = true)
    }

    /**
     * Writes the elements in index order between beginStructure and endStructure. It skips null
     * optional fields unless the format asks for default values.
     */
    override fun serialize(encoder: Encoder, value: InvoiceCardJson) {
        val serialDesc = descriptor
        val output = encoder.beginStructure(serialDesc)
        // id has no default, so it is written every time, without a shouldEncodeElementDefault
        // check.
        output.encodeIntElement(serialDesc, 0, value.id)
        // shouldEncodeElementDefault reports whether the format wants default values written, as
        // Json does with encodeDefaults enabled. Every optional default is null, so a non-null
        // name is always written and a null name is written only in that case. Example: name =
        // null with defaults off emits no name key at all.
        if (output.shouldEncodeElementDefault(serialDesc, 1) || value.name != null) {
            output.encodeNullableSerializableElement(
                serialDesc,
                1,
                StringSerializer,
                value.name
            )
        }
        if (output.shouldEncodeElementDefault(serialDesc, 2) || value.status != null) {
            output.encodeNullableSerializableElement(
                serialDesc,
                2,
                StringSerializer,
                value.status
            )
        }
        if (output.shouldEncodeElementDefault(serialDesc, 3) || value.maskedNumber != null) {
            output.encodeNullableSerializableElement(
                serialDesc,
                3,
                StringSerializer,
                value.maskedNumber
            )
        }
        if (output.shouldEncodeElementDefault(serialDesc, 4) || value.expiryDate != null) {
            output.encodeNullableSerializableElement(
                serialDesc,
                4,
                StringSerializer,
                value.expiryDate
            )
        }
        if (output.shouldEncodeElementDefault(serialDesc, 5) || value.cardholder != null) {
            output.encodeNullableSerializableElement(
                serialDesc,
                5,
                StringSerializer,
                value.cardholder
            )
        }
        if (output.shouldEncodeElementDefault(serialDesc, 6) || value.paymentSystem != null) {
            output.encodeNullableSerializableElement(
                serialDesc,
                6,
                StringSerializer,
                value.paymentSystem
            )
        }
        if (output.shouldEncodeElementDefault(serialDesc, 7) || value.paymentSystemImage != null) {
            output.encodeNullableSerializableElement(
                serialDesc,
                7,
                StringSerializer,
                value.paymentSystemImage
            )
        }
        if (output.shouldEncodeElementDefault(serialDesc, 8) || value.image != null) {
            output.encodeNullableSerializableElement(
                serialDesc,
                8,
                StringSerializer,
                value.image
            )
        }
        if (output.shouldEncodeElementDefault(serialDesc, 9) || value.paymentOperator != null) {
            output.encodeNullableSerializableElement(
                serialDesc,
                9,
                StringSerializer,
                value.paymentOperator
            )
        }
        if (output.shouldEncodeElementDefault(
                serialDesc,
                10
            ) || value.paymentOperatorCode != null
        ) {
            output.encodeNullableSerializableElement(
                serialDesc,
                10,
                StringSerializer,
                value.paymentOperatorCode
            )
        }
        if (output.shouldEncodeElementDefault(
                serialDesc,
                11
            ) || value.paymentOperatorImage != null
        ) {
            output.encodeNullableSerializableElement(
                serialDesc,
                11,
                StringSerializer,
                value.paymentOperatorImage
            )
        }
        // Index 12 uses ActionModeImpl for the nullable PaymentWay value, the same serializer that
        // deserialize and childSerializers use for this index.
        if (output.shouldEncodeElementDefault(serialDesc, 12) || value.paymentWay != null) {
            output.encodeNullableSerializableElement(
                serialDesc,
                12,
                ActionModeImpl,
                value.paymentWay
            )
        }
        if (output.shouldEncodeElementDefault(serialDesc, 13) || value.paymentWayName != null) {
            output.encodeNullableSerializableElement(
                serialDesc,
                13,
                StringSerializer,
                value.paymentWayName
            )
        }
        if (output.shouldEncodeElementDefault(serialDesc, 14) || value.paymentWayLogo != null) {
            output.encodeNullableSerializableElement(
                serialDesc,
                14,
                StringSerializer,
                value.paymentWayLogo
            )
        }
        // The nested objects at indices 15 and 17 are handed to their own serializers, which write
        // their contents inside this structure.
        if (output.shouldEncodeElementDefault(serialDesc, 15) || value.bankInfo != null) {
            output.encodeNullableSerializableElement(
                serialDesc,
                15,
                InvoiceBankInfoJsonSerializer,
                value.bankInfo
            )
        }
        if (output.shouldEncodeElementDefault(
                serialDesc,
                16
            ) || value.loyaltyAvailability != null
        ) {
            output.encodeNullableSerializableElement(
                serialDesc,
                16,
                BooleanSerializer,
                value.loyaltyAvailability
            )
        }
        if (output.shouldEncodeElementDefault(serialDesc, 17) || value.loyalty != null) {
            output.encodeNullableSerializableElement(
                serialDesc,
                17,
                InvoiceAppliedLoyaltyJsonSerializer,
                value.loyalty
            )
        }
        // Closes the object opened by beginStructure above. Every element must be written before
        // this call.
        output.endStructure(serialDesc)
    }

    /**
     * Returns the element serializers, indexed exactly like the descriptor.
     * PluginGeneratedSerialDescriptor takes its element descriptors from this array, so an entry
     * in the wrong slot gives that element the wrong type.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        // One nullable string serializer is shared by the 13 String? elements: indices 1 to 11, 13
        // and 14.
        val nullableStringSerializer = StringSerializer.nullable
        val nullableInvoiceBankInfoJsonSerializer = InvoiceBankInfoJsonSerializer.nullable
        val nullableBooleanSerializer = BooleanSerializer.nullable
        val nullableActionModeImplSerializer = ActionModeImpl.nullable
        val nullableLoyaltyJsonSerializer = InvoiceAppliedLoyaltyJsonSerializer.nullable
        return arrayOf(
            IntSerializer,
            nullableStringSerializer,
            nullableStringSerializer,
            nullableStringSerializer,
            nullableStringSerializer,
            nullableStringSerializer,
            nullableStringSerializer,
            nullableStringSerializer,
            nullableStringSerializer,
            nullableStringSerializer,
            nullableStringSerializer,
            nullableStringSerializer,
            nullableActionModeImplSerializer,
            nullableStringSerializer,
            nullableStringSerializer,
            nullableInvoiceBankInfoJsonSerializer,
            nullableBooleanSerializer,
            nullableLoyaltyJsonSerializer
        )
    }


    /**
     * Reads elements in whatever order decodeElementIndex reports them and stores each one in a
     * local. Once the input signals the end of the object, it builds InvoiceCardJson.
     */
    override fun deserialize(decoder: Decoder): InvoiceCardJson {
        val serialDesc: SerialDescriptor = descriptor
        val composite: CompositeDecoder = decoder.beginStructure(serialDesc)
        // Every local starts as null, which matches the constructor defaults. So an optional key
        // missing from the input yields null in the result.
        var status: String? = null
        var cardId: Int? = null
        var name: String? = null
        var maskedPan: String? = null
        var expiryDate: String? = null
        var cardholder: String? = null
        var paymentSystem: String? = null
        var paymentSystemImage: String? = null
        var image: String? = null
        var paymentOperator: String? = null
        var paymentOperatorCode: String? = null
        var paymentOperatorImage: String? = null
        var paymentWayCode: PaymentWay? = null
        var paymentWayName: String? = null
        var paymentWayLogo: String? = null
        var bankInfo: InvoiceBankInfoJson? = null
        var loyaltyPerhaps: Boolean? = null
        var loyalty: InvoiceAppliedLoyaltyJson? = null
        // Bit i is set when element i is decoded. For example, card_id sets 1 and loyalty at index
        // 17 sets 131072 (1 shl 17), so an input holding only card_id and name ends with 3.
        var bitMask0 = 0
        loop@ while (true) {
            // -1 is CompositeDecoder.DECODE_DONE and ends the loop. Any other index outside 0..17
            // reaches the else branch and throws UnknownFieldException.
            when (val index: Int = composite.decodeElementIndex(serialDesc)) {
                -1 -> break@loop
                0 -> {
                    // decodeIntElement has no nullable form, so a null card_id fails inside the
                    // decoder before bit 0 is set.
                    cardId = composite.decodeIntElement(serialDesc, 0)
                    bitMask0 = bitMask0 or 1
                }

                1 -> {
                    // The current value is passed in as the previous value and the result is
                    // assigned back, so a key that appears twice keeps the last value read. An
                    // explicit null in the input stores null but still sets the bit.
                    name = composite.decodeNullableSerializableElement(
                        serialDesc,
                        1,
                        StringSerializer,
                        name
                    )
                    bitMask0 = bitMask0 or 2
                }

                2 -> {
                    status = composite.decodeNullableSerializableElement(
                        serialDesc,
                        2,
                        StringSerializer,
                        status
                    )
                    bitMask0 = bitMask0 or 4
                }

                3 -> {
                    maskedPan = composite.decodeNullableSerializableElement(
                        serialDesc,
                        3,
                        StringSerializer,
                        maskedPan
                    )
                    bitMask0 = bitMask0 or 8
                }

                4 -> {
                    expiryDate = composite.decodeNullableSerializableElement(
                        serialDesc,
                        4,
                        StringSerializer,
                        expiryDate
                    )
                    bitMask0 = bitMask0 or 16
                }

                5 -> {
                    cardholder = composite.decodeNullableSerializableElement(
                        serialDesc,
                        5,
                        StringSerializer,
                        cardholder
                    )
                    bitMask0 = bitMask0 or 32
                }

                6 -> {
                    paymentSystem = composite.decodeNullableSerializableElement(
                        serialDesc,
                        6,
                        StringSerializer,
                        paymentSystem
                    )
                    bitMask0 = bitMask0 or 64
                }

                7 -> {
                    paymentSystemImage = composite.decodeNullableSerializableElement(
                        serialDesc,
                        7,
                        StringSerializer,
                        paymentSystemImage
                    )
                    bitMask0 = bitMask0 or 128
                }

                8 -> {
                    image = composite.decodeNullableSerializableElement(
                        serialDesc,
                        8,
                        StringSerializer,
                        image
                    )
                    bitMask0 = bitMask0 or 256
                }

                9 -> {
                    paymentOperator = composite.decodeNullableSerializableElement(
                        serialDesc,
                        9,
                        StringSerializer,
                        paymentOperator
                    )
                    bitMask0 = bitMask0 or 512
                }

                10 -> {
                    paymentOperatorCode = composite.decodeNullableSerializableElement(
                        serialDesc,
                        10,
                        StringSerializer,
                        paymentOperatorCode
                    )
                    bitMask0 = bitMask0 or 1024
                }

                11 -> {
                    paymentOperatorImage = composite.decodeNullableSerializableElement(
                        serialDesc,
                        11,
                        StringSerializer,
                        paymentOperatorImage
                    )
                    bitMask0 = bitMask0 or 2048
                }

                12 -> {
                    paymentWayCode = composite.decodeNullableSerializableElement(
                        serialDesc,
                        12,
                        ActionModeImpl,
                        paymentWayCode
                    )
                    bitMask0 = bitMask0 or 4096
                }

                13 -> {
                    paymentWayName = composite.decodeNullableSerializableElement(
                        serialDesc,
                        13,
                        StringSerializer,
                        paymentWayName
                    )
                    bitMask0 = bitMask0 or 8192
                }

                14 -> {
                    paymentWayLogo = composite.decodeNullableSerializableElement(
                        serialDesc, 14,
                        StringSerializer, paymentWayLogo
                    )
                    bitMask0 = bitMask0 or 16384
                }

                15 -> {
                    bankInfo = composite.decodeNullableSerializableElement(
                        serialDesc, 15,
                        InvoiceBankInfoJsonSerializer, bankInfo
                    )
                    bitMask0 = bitMask0 or 32768
                }

                16 -> {
                    // Index 16 (key loyalty_perhaps) is decoded into loyaltyPerhaps, which is
                    // later passed to the constructor as loyaltyAvailability.
                    loyaltyPerhaps = composite.decodeNullableSerializableElement(
                        serialDesc, 16,
                        BooleanSerializer, loyaltyPerhaps
                    )
                    bitMask0 = bitMask0 or 65536
                }

                17 -> {
                    loyalty = composite.decodeNullableSerializableElement(
                        serialDesc,
                        17,
                        InvoiceAppliedLoyaltyJsonSerializer,
                        loyalty
                    )
                    bitMask0 = bitMask0 or 131072
                }

                else -> throw UnknownFieldException(index)
            }
        }
        // Closes the object before validation, so the format finishes the structure even when the
        // required-field check below then throws.
        composite.endStructure(serialDesc)
        // card_id is the only required element
        if (1 != 1 and bitMask0) {
            // Reached only when bit 0 is clear. For example, an input with only name gives
            // bitMask0 = 2, and 1 and 2 is 0. Since 0 != 1, this throws a missing-field error
            // built from the descriptor by comparing the seen bits with the required mask 1, and
            // that error names card_id.
            throwMissingFieldException(
                bitMask0,
                1,
                serialDesc
            )
        }
        // Arguments follow constructor order, not the order the locals were declared. cardId as
        // Int cannot meet null here, because bit 0 is set only right after cardId is assigned.
        return InvoiceCardJson(
            cardId as Int,
            name,
            status,
            maskedPan,
            expiryDate,
            cardholder,
            paymentSystem,
            paymentSystemImage,
            image,
            paymentOperator,
            paymentOperatorCode,
            paymentOperatorImage,
            paymentWayCode,
            paymentWayName,
            paymentWayLogo,
            bankInfo,
            loyaltyPerhaps,
            loyalty
        )
    }
}
