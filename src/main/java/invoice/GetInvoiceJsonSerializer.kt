/*
 * Serializes GetInvoiceJson, an invoice response with fourteen optional fields, following the
 * GeneratedSerializer pattern. The descriptor fixes each key's element index, and serialize,
 * childSerializers and deserialize must all use that same order; bit 1 shl i in the decode mask
 * stands for index i. serialize skips null fields unless the encoder asks for defaults.
 * deserialize collects every key it meets, then passes the mask and all fourteen values to the
 * GetInvoiceJson constructor. Nested objects use their own serializers, and the cards and receipts
 * lists take theirs from GetInvoiceJson.serializers at indices 9 and 12.
 */
package invoice

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import response.ErrorJson
import response.ErrorJsonSerializer

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
object GetInvoiceJsonSerializer : GeneratedSerializer<GetInvoiceJson> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.obvator.welritec.paylibpayment.impl.domain.network.response.invoice.GetInvoiceJson",
        this, 14
    ).apply {
        // All fourteen elements are registered as optional, and the order of registration fixes
        // their indices 0 to 13.
        var optional = true
        addElement("application_code", optional)
        addElement("application_name", optional)
        addElement("owner_code", optional)
        addElement("owner_name", optional)
        addElement("invoice_id", optional)
        addElement("invoice_date", optional)
        addElement("invoice_status", optional)
        addElement("image", optional)
        // The key invoice is index 8 and maps to the invoiceOrderContainer property.
        addElement("invoice", optional)
        addElement("cards", optional)
        // The key payment_methods is index 10 and is read into paymentMethodsContainer.
        addElement("payment_methods", optional)
        addElement("payment_info", optional)
        addElement("receipts", optional)
        addElement("error", optional)
    }

    @Suppress("UNCHECKED_CAST")
    override fun serialize(encoder: Encoder, value: GetInvoiceJson) {
        val structEncoder = encoder.beginStructure(descriptor)
        // A null field is skipped unless shouldEncodeElementDefault asks for defaults. For
        // example, with a null applicationCode and a format that does not encode defaults,
        // application_code is left out of the output.
        if (structEncoder.shouldEncodeElementDefault(descriptor, 0) || value.applicationCode != null) {
            structEncoder.encodeNullableSerializableElement(
                descriptor, 0, String.serializer(),
                value.applicationCode
            )
        }
        // The same null-or-defaults test guards each of the fourteen elements.
        if (structEncoder.shouldEncodeElementDefault(descriptor, 1) || value.applicationName != null) {
            structEncoder.encodeNullableSerializableElement(
                descriptor, 1, String.serializer(),
                value.applicationName
            )
        }
        if (structEncoder.shouldEncodeElementDefault(descriptor, 2) || value.ownerCode != null) {
            structEncoder.encodeNullableSerializableElement(
                descriptor, 2, String.serializer(), value.ownerCode
            )
        }
        if (structEncoder.shouldEncodeElementDefault(descriptor, 3) || value.ownerName != null) {
            structEncoder.encodeNullableSerializableElement(
                descriptor, 3, String.serializer(),
                value.ownerName
            )
        }
        // invoice_id is the only Int element; the other scalars use String.serializer(), except
        // invoice_status.
        if (structEncoder.shouldEncodeElementDefault(descriptor, 4) || value.invoiceId != null) {
            structEncoder.encodeNullableSerializableElement(
                descriptor, 4, Int.serializer(),
                value.invoiceId
            )
        }
        // invoice_date is carried as a plain String, and no date parsing happens here.
        if (structEncoder.shouldEncodeElementDefault(descriptor, 5) || value.invoiceDate != null) {
            structEncoder.encodeNullableSerializableElement(
                descriptor, 5, String.serializer(),
                value.invoiceDate
            )
        }
        if (structEncoder.shouldEncodeElementDefault(descriptor, 6) || value.invoiceStatus != null) {
            structEncoder.encodeNullableSerializableElement(
                descriptor, 6, InvoiceStatusSerializer,
                value.invoiceStatus
            )
        }
        if (structEncoder.shouldEncodeElementDefault(descriptor, 7) || value.image != null) {
            structEncoder.encodeNullableSerializableElement(
                descriptor, 7, String.serializer(), value.image
            )
        }
        if (structEncoder.shouldEncodeElementDefault(descriptor, 8) || value.invoiceOrderContainer != null) {
            structEncoder.encodeNullableSerializableElement(
                descriptor, 8,
                InvoiceOrderContainerJsonSerializer,
                value.invoiceOrderContainer
            )
        }
        // The serializer for cards comes from GetInvoiceJson.serializers[9], and index 9 there
        // must stay the cards list. The unchecked cast to a List<Any?> serializer is what the
        // Suppress annotation on this method covers.
        if (structEncoder.shouldEncodeElementDefault(descriptor, 9) || value.cards != null) {
            structEncoder.encodeNullableSerializableElement(
                descriptor, 9,
                GetInvoiceJson.serializers[9] as KSerializer<List<Any?>>, value.cards
            )
        }
        // Payment methods nest two levels deep: this container, then its methods list of
        // InvoicePaymentMethodJson.
        if (structEncoder.shouldEncodeElementDefault(descriptor, 10) || value.paymentMethodsContainer != null) {
            structEncoder.encodeNullableSerializableElement(
                descriptor, 10,
                InvoicePaymentMethodsContainerJsonSerializer,
                value.paymentMethodsContainer
            )
        }
        if (structEncoder.shouldEncodeElementDefault(descriptor, 11) || value.paymentInfo != null) {
            structEncoder.encodeNullableSerializableElement(
                descriptor, 11,
                InvoicePaymentInfoJsonSerializer, value.paymentInfo
            )
        }
        if (structEncoder.shouldEncodeElementDefault(descriptor, 12) || value.receipts != null) {
            // receipts uses the same kind of lookup, at slot 12 of GetInvoiceJson.serializers.
            structEncoder.encodeNullableSerializableElement(
                descriptor, 12,
                GetInvoiceJson.serializers[12] as KSerializer<List<Any?>>, value.receipts
            )
        }
        // error is the last element, index 13, and uses ErrorJsonSerializer from the response
        // package.
        if (structEncoder.shouldEncodeElementDefault(descriptor, 13) || value.error != null) {
            structEncoder.encodeNullableSerializableElement(
                descriptor, 13, ErrorJsonSerializer, value.error
            )
        }
        // endStructure closes the object once all fourteen conditional writes are done.
        structEncoder.endStructure(descriptor)
    }

    /**
     * Every entry is wrapped in nullable to match the nullable properties, and position i must
     * hold the serializer used for element i in serialize and deserialize.
     */
    @Suppress("UNCHECKED_CAST")
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        Int.serializer().nullable,
        String.serializer().nullable,
        InvoiceStatusSerializer.nullable,
        String.serializer().nullable,
        InvoiceOrderContainerJsonSerializer.nullable,
        (GetInvoiceJson.serializers[9] as KSerializer<List<Any?>>).nullable,
        InvoicePaymentMethodsContainerJsonSerializer.nullable,
        InvoicePaymentInfoJsonSerializer.nullable,
        (GetInvoiceJson.serializers[12] as KSerializer<List<Any?>>).nullable,
        ErrorJsonSerializer.nullable
    )

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): GetInvoiceJson {
        // Each local starts as null, so a key that never appears leaves its local null when it is
        // passed on.
        val structDecoder = decoder.beginStructure(descriptor)
        var applicationCode: String? = null
        var applicationName: String? = null
        var ownerCode: String? = null
        var ownerName: String? = null
        var invoiceId: Int? = null
        var invoiceDate: String? = null
        var invoiceStatus: InvoiceStatus? = null
        var image: String? = null
        var invoiceOrderContainer: InvoiceOrderContainerJson? = null
        // cards and receipts are lists of Any?, matching the cast serializers they are read with.
        var cards: List<Any?>? = null
        var paymentMethodsContainer: InvoicePaymentMethodsContainerJson? = null
        var paymentInfo: InvoicePaymentInfoJson? = null
        var receipts: List<Any?>? = null
        var error: ErrorJson? = null
        // elem gains bit 1 shl index for each key read. For example, input with invoice_id (0x10)
        // and error (0x2000) ends at 0x2010.
        var elem = 0
        var decoded = true
        // The loop reads keys in whatever order the input gives them, until decodeElementIndex
        // returns -1.
        while (decoded) {
            // Indices come from the descriptor, so a key name maps to the position it was added
            // at; for example, owner_code gives 2.
            val index = structDecoder.decodeElementIndex(descriptor)
            when (index) {
                -1 -> decoded = false
                0 -> {
                    // The local's current value is passed as previousValue. A repeated key is read
                    // again into the same local and sets the same bit.
                    applicationCode = structDecoder.decodeNullableSerializableElement(
                        descriptor, 0,
                        String.serializer(), applicationCode
                    )
                    elem = elem or 0x1
                }

                1 -> {
                    applicationName = structDecoder.decodeNullableSerializableElement(
                        descriptor, 1,
                        String.serializer(), applicationName
                    )
                    elem = elem or 0x2
                }

                2 -> {
                    ownerCode = structDecoder.decodeNullableSerializableElement(
                        descriptor, 2, String.serializer(),
                        ownerCode
                    )
                    elem = elem or 0x4
                }

                3 -> {
                    ownerName = structDecoder.decodeNullableSerializableElement(
                        descriptor, 3, String.serializer(),
                        ownerName
                    )
                    elem = elem or 0x8
                }

                4 -> {
                    invoiceId = structDecoder.decodeNullableSerializableElement(
                        descriptor, 4, Int.serializer(), invoiceId
                    )
                    // 0x10 is 1 shl 4, the bit for invoice_id. In every branch, the shift amount
                    // equals the branch index.
                    elem = elem or 0x10
                }

                5 -> {
                    invoiceDate = structDecoder.decodeNullableSerializableElement(
                        descriptor, 5,
                        String.serializer(), invoiceDate
                    )
                    elem = elem or 0x20
                }

                6 -> {
                    // invoice_status is decoded through InvoiceStatusSerializer and sets bit 0x40.
                    invoiceStatus = structDecoder.decodeNullableSerializableElement(
                        descriptor, 6,
                        InvoiceStatusSerializer, invoiceStatus
                    )
                    elem = elem or 0x40
                }

                7 -> {
                    image = structDecoder.decodeNullableSerializableElement(
                        descriptor, 7, String.serializer(), image
                    )
                    elem = elem or 0x80
                }

                8 -> {
                    invoiceOrderContainer = structDecoder.decodeNullableSerializableElement(
                        descriptor,
                        8, InvoiceOrderContainerJsonSerializer, invoiceOrderContainer
                    )
                    // 0x100 records the invoice key, which is decoded into invoiceOrderContainer.
                    elem = elem or 0x100
                }

                9 -> {
                    // This uses the same GetInvoiceJson.serializers[9] lookup as serialize, so
                    // both directions handle cards alike.
                    cards = structDecoder.decodeNullableSerializableElement(
                        descriptor, 9,
                        GetInvoiceJson.serializers[9] as KSerializer<List<Any?>>, cards
                    )
                    elem = elem or 0x200
                }

                10 -> {
                    paymentMethodsContainer = structDecoder.decodeNullableSerializableElement(
                        descriptor,
                        10, InvoicePaymentMethodsContainerJsonSerializer, paymentMethodsContainer
                    )
                    elem = elem or 0x400
                }

                11 -> {
                    // 0x800 marks payment_info, which is read with
                    // InvoicePaymentInfoJsonSerializer.
                    paymentInfo = structDecoder.decodeNullableSerializableElement(
                        descriptor, 11,
                        InvoicePaymentInfoJsonSerializer, paymentInfo
                    )
                    elem = elem or 0x800
                }

                12 -> {
                    // receipts is decoded with slot 12 of GetInvoiceJson.serializers, matching
                    // serialize.
                    receipts = structDecoder.decodeNullableSerializableElement(
                        descriptor, 12,
                        GetInvoiceJson.serializers[12] as KSerializer<List<Any?>>, receipts
                    )
                    elem = elem or 0x1000
                }

                13 -> {
                    error = structDecoder.decodeNullableSerializableElement(
                        descriptor, 13, ErrorJsonSerializer,
                        error
                    )
                    // 0x2000 is the highest bit; when all fourteen keys appear, elem is 0x3FFF.
                    elem = elem or 0x2000
                }

                else -> throw SerializationException("An unknown field for index $index")
            }
        }
        // This runs after the -1 index. Any index outside 0 to 13 has already thrown a
        // SerializationException.
        structDecoder.endStructure(descriptor)
        // The arguments follow descriptor order, with the mask first for the constructor that
        // takes it.
        return GetInvoiceJson(elem, applicationCode, applicationName, ownerCode, ownerName, invoiceId, invoiceDate, invoiceStatus, image, invoiceOrderContainer, cards, paymentMethodsContainer, paymentInfo, receipts, error)
    }
}
