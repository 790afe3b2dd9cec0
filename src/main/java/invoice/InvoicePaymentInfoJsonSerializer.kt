/*
 * Converts InvoicePaymentInfoJson to and from JSON through a hand-written GeneratedSerializer. A
 * 22-element descriptor gives each property its snake_case key and index, and all elements are
 * optional. serialize writes each element in index order, leaving out nulls unless the encoder's
 * configuration has encodeDefaults set. deserialize reads elements in whatever order the decoder
 * reports them, records each seen index as a bit in seenMask, and builds the result with the
 * masked constructor. Element indices, descriptor order, mask bits and the childSerializers slots
 * must all agree.
 */
package invoice

import builtins.nullable
import descriptors.SerialDescriptor
import encoding.CompositeDecoder
import encoding.Decoder
import encoding.Encoder
import app.billing.flow.GeneratedSerializer
import generated.PluginGeneratedSerialDescriptor
import app.billing.flow.StringSerializer
import jsonwriter.StreamingJsonEncoder
import app.reporting.UnknownFieldException
import serialization.KSerializer

/**
 * A singleton serializer, so every encode and decode of InvoicePaymentInfoJson shares the one
 * descriptor built below.
 */
public object InvoicePaymentInfoJsonSerializer : GeneratedSerializer<InvoicePaymentInfoJson> {
    /**
     * The descriptor is built with this serializer and an element count of 22, which must equal
     * the number of addElement calls; each call's position is that element's index. Every element
     * is optional, so a JSON object missing any of these keys still decodes.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor(
            "com.obvator.welritec.paylibpayment.impl.domain.network.response.invoice.InvoicePaymentInfoJson",
            this,
            22
        ).apply {
            addElement("payment_date", isOptional = true)
            addElement("payment_id", isOptional = true)
            addElement("partner_client_id", isOptional = true)
            addElement("card_id", isOptional = true)
            addElement("name", isOptional = true)
            addElement("status", isOptional = true)
            addElement("masked_pan", isOptional = true)
            // The JSON key differs from the property name here: "expiry_date" fills
            // expirationDate, and the next two keys fill cardholderName and cardImage.
            addElement("expiry_date", isOptional = true)
            addElement("cardholder", isOptional = true)
            addElement("image", isOptional = true)
            addElement("payment_system", isOptional = true)
            addElement("payment_system_image", isOptional = true)
            // The three "paysys" keys fill paymentOperator, paymentOperatorCode and
            // paymentOperatorImage at indices 12 to 14.
            addElement("paysys", isOptional = true)
            addElement("paysys_code", isOptional = true)
            addElement("paysys_image", isOptional = true)
            addElement("payment_params", isOptional = true)
            addElement("payment_way", isOptional = true)
            addElement("payment_way_code", isOptional = true)
            addElement("payment_way_logo", isOptional = true)
            addElement("bank_info", isOptional = true)
            addElement("device_info", isOptional = true)
            addElement("loyalty_info", isOptional = true)
        }

    /**
     * The unchecked cast is for slot 15 of childSerializers, which is stored as KSerializer<*> and
     * used as a serializer of List<PaymentParamJson>.
     */
    @Suppress("UNCHECKED_CAST")
    override fun serialize(
        encoder: Encoder,
        value: InvoicePaymentInfoJson,
    ) {
        // The encoder must be a StreamingJsonEncoder; the cast gives access to the configuration
        // below, and any other encoder type throws ClassCastException here.
        val output = (encoder as StreamingJsonEncoder).beginStructure(
            descriptor
        )
        // Null fields are written only when the configuration asks for defaults
        val encodeDefaults = output.configuration.encodeDefaults

        // Each element is written only if encodeDefaults is on or its value is non-null, so a
        // value with only paymentId = "p1" and encodeDefaults off produces just the "payment_id"
        // key, while with encodeDefaults on all 22 keys appear and 21 of them are null.
        if (encodeDefaults || value.paymentDate != null) {
            output.encodeNullableSerializableElement(descriptor, 0, StringSerializer, value.paymentDate)
        }
        if (encodeDefaults || value.paymentId != null) {
            output.encodeNullableSerializableElement(descriptor, 1, StringSerializer, value.paymentId)
        }
        if (encodeDefaults || value.partnerClientId != null) {
            output.encodeNullableSerializableElement(descriptor, 2, StringSerializer, value.partnerClientId)
        }
        if (encodeDefaults || value.cardId != null) {
            output.encodeNullableSerializableElement(descriptor, 3, StringSerializer, value.cardId)
        }
        if (encodeDefaults || value.name != null) {
            output.encodeNullableSerializableElement(descriptor, 4, StringSerializer, value.name)
        }
        if (encodeDefaults || value.status != null) {
            output.encodeNullableSerializableElement(descriptor, 5, StringSerializer, value.status)
        }
        if (encodeDefaults || value.maskedPan != null) {
            output.encodeNullableSerializableElement(descriptor, 6, StringSerializer, value.maskedPan)
        }
        if (encodeDefaults || value.expirationDate != null) {
            output.encodeNullableSerializableElement(descriptor, 7, StringSerializer, value.expirationDate)
        }
        if (encodeDefaults || value.cardholderName != null) {
            output.encodeNullableSerializableElement(descriptor, 8, StringSerializer, value.cardholderName)
        }
        if (encodeDefaults || value.cardImage != null) {
            output.encodeNullableSerializableElement(descriptor, 9, StringSerializer, value.cardImage)
        }
        if (encodeDefaults || value.paymentSystem != null) {
            output.encodeNullableSerializableElement(descriptor, 10, StringSerializer, value.paymentSystem)
        }
        if (encodeDefaults || value.paymentSystemImage != null) {
            output.encodeNullableSerializableElement(descriptor, 11, StringSerializer, value.paymentSystemImage)
        }
        if (encodeDefaults || value.paymentOperator != null) {
            output.encodeNullableSerializableElement(descriptor, 12, StringSerializer, value.paymentOperator)
        }
        if (encodeDefaults || value.paymentOperatorCode != null) {
            output.encodeNullableSerializableElement(descriptor, 13, StringSerializer, value.paymentOperatorCode)
        }
        if (encodeDefaults || value.paymentOperatorImage != null) {
            output.encodeNullableSerializableElement(descriptor, 14, StringSerializer, value.paymentOperatorImage)
        }
        // paymentParams has no fixed serializer here and takes the runtime-built list serializer
        // from slot 15 of the data class's companion array.
        if (encodeDefaults || value.paymentParams != null) {
            output.encodeNullableSerializableElement(
                descriptor,
                15,
                InvoicePaymentInfoJson.childSerializers[15] as KSerializer<List<PaymentParamJson>>,
                value.paymentParams
            )
        }
        if (encodeDefaults || value.paymentWay != null) {
            output.encodeNullableSerializableElement(descriptor, 16, StringSerializer, value.paymentWay)
        }
        if (encodeDefaults || value.paymentWayCode != null) {
            output.encodeNullableSerializableElement(descriptor, 17, StringSerializer, value.paymentWayCode)
        }
        if (encodeDefaults || value.paymentWayLogo != null) {
            output.encodeNullableSerializableElement(descriptor, 18, StringSerializer, value.paymentWayLogo)
        }
        // Nested objects are written by their own serializers, and a null value is written as null
        // only when encodeDefaults is on.
        if (encodeDefaults || value.bankInfo != null) {
            output.encodeNullableSerializableElement(descriptor, 19, InvoiceBankInfoJsonSerializer, value.bankInfo)
        }
        if (encodeDefaults || value.deviceInfo != null) {
            output.encodeNullableSerializableElement(descriptor, 20, DeviceInfoJsonSerializer, value.deviceInfo)
        }
        if (encodeDefaults || value.loyaltyInfo != null) {
            output.encodeNullableSerializableElement(
                descriptor,
                21,
                InvoiceAppliedLoyaltyJsonSerializer,
                value.loyaltyInfo
            )
        }

        // Closes the JSON object opened by beginStructure; without it the output object is left
        // unterminated.
        output.endStructure(
            descriptor
        )
    }

    /**
     * Gives one nullable serializer per element, in index order, so the framework can describe or
     * process each element; every entry is nullable because every property can be null.
     */
    @Suppress("UNCHECKED_CAST")
    override fun childSerializers(): Array<KSerializer<*>> {
        // Reads the shared companion array so that paymentParams here uses the same list
        // serializer as serialize and deserialize.
        val childSerializers = InvoicePaymentInfoJson.childSerializers
        // The entries must follow descriptor order 0 to 21; a swapped entry would pair an element
        // with the wrong type.
        return arrayOf(

            // paymentDate
            StringSerializer.nullable,
            // paymentId
            StringSerializer.nullable,
            // partnerClientId
            StringSerializer.nullable,
            // cardId
            StringSerializer.nullable,
            // name
            StringSerializer.nullable,
            // status
            StringSerializer.nullable,
            // maskedPan
            StringSerializer.nullable,
            // expirationDate
            StringSerializer.nullable,
            // cardholderName
            StringSerializer.nullable,
            // cardImage
            StringSerializer.nullable,
            // paymentSystem
            StringSerializer.nullable,
            // paymentSystemImage
            StringSerializer.nullable,
            // paymentOperator
            StringSerializer.nullable,
            // paymentOperatorCode
            StringSerializer.nullable,
            // paymentOperatorImage
            StringSerializer.nullable,
            // paymentParams
            (childSerializers[15] as KSerializer<List<PaymentParamJson>>).nullable,
            // paymentWay
            StringSerializer.nullable,
            // paymentWayCode
            StringSerializer.nullable,
            // paymentWayLogo
            StringSerializer.nullable,
            // bankInfo
            InvoiceBankInfoJsonSerializer.nullable,
            // deviceInfo
            DeviceInfoJsonSerializer.nullable,
            // loyaltyInfo
            InvoiceAppliedLoyaltyJsonSerializer.nullable,
        )
    }

    /**
     * Decodes one JSON object into InvoicePaymentInfoJson by asking the decoder for element
     * indices until it reports the end, filling local variables and a presence mask, and then
     * calling the masked constructor.
     */
    @Suppress("UNCHECKED_CAST")
    override fun deserialize(
        decoder: Decoder,
    ): InvoicePaymentInfoJson = run {

        // Opens the object; the matching endStructure after the loop must run before returning.
        val compositeDecoder = decoder.beginStructure(
            descriptor
        )
        // Only slot 15 is used in the loop, for paymentParams.
        val childSerializers = InvoicePaymentInfoJson.childSerializers

        // Every local starts null, so an element the input never mentions comes out null.
        var paymentDate: String? = null
        var paymentId: String? = null
        var partnerClientId: String? = null
        var cardId: String? = null
        var name: String? = null
        var status: String? = null
        var maskedPan: String? = null
        var expirationDate: String? = null
        var cardholderName: String? = null
        var cardImage: String? = null
        var paymentSystem: String? = null
        var paymentSystemImage: String? = null
        var paymentOperator: String? = null
        var paymentOperatorCode: String? = null
        var paymentOperatorImage: String? = null
        var paymentParams: List<PaymentParamJson>? = null
        var paymentWay: String? = null
        var paymentWayCode: String? = null
        var paymentWayLogo: String? = null
        var bankInfo: InvoiceBankInfoJson? = null
        var deviceInfo: DeviceInfoJson? = null
        var loyaltyInfo: InvoiceAppliedLoyaltyJson? = null

        // Holds the index the decoder last returned; the initial -1 is overwritten before its
        // first use.
        var cursor = -1
        // One bit per element index that was present in the input
        var seenMask = 0

        // Keys can arrive in any order and need not all appear; the loop ends only on DECODE_DONE
        // or on an exception.
        while (true) {
            // Returns the descriptor index of the next key, DECODE_DONE when the object ends, or
            // another value that leads to UnknownFieldException below.
            cursor = compositeDecoder.decodeElementIndex(
                descriptor
            )
            when (cursor) {

                // "paymentDate"
                0,
                    -> {
                    // The value decoded so far is passed as the previous value; how a repeated key
                    // is combined with it is up to the decoder.
                    paymentDate = compositeDecoder.decodeNullableSerializableElement<String>(
                        descriptor,
                        0,
                        StringSerializer,
                        paymentDate
                    )
                    // Element i sets bit 1 shl i, so index 0 is 0x1, index 15 is 0x8000 and index
                    // 21 is 0x200000; each case's constant must match its index and the masked
                    // constructor's test for that field.
                    seenMask = seenMask or 0x1
                }

                // "paymentId"
                1,
                    -> {
                    paymentId = compositeDecoder.decodeNullableSerializableElement<String>(
                        descriptor,
                        1,
                        StringSerializer,
                        paymentId
                    )
                    seenMask = seenMask or 0x2
                }

                // "partnerClientId"
                2,
                    -> {
                    partnerClientId = compositeDecoder.decodeNullableSerializableElement<String>(
                        descriptor,
                        2,
                        StringSerializer,
                        partnerClientId
                    )
                    seenMask = seenMask or 0x4
                }

                // "cardId"
                3,
                    -> {
                    cardId = compositeDecoder.decodeNullableSerializableElement<String>(
                        descriptor,
                        3,
                        StringSerializer,
                        cardId
                    )
                    seenMask = seenMask or 0x8
                }

                // "name"
                4,
                    -> {
                    name = compositeDecoder.decodeNullableSerializableElement<String>(
                        descriptor,
                        4,
                        StringSerializer,
                        name
                    )
                    seenMask = seenMask or 0x10
                }

                // "status"
                5,
                    -> {
                    status = compositeDecoder.decodeNullableSerializableElement<String>(
                        descriptor,
                        5,
                        StringSerializer,
                        status
                    )
                    seenMask = seenMask or 0x20
                }

                // "maskedPan"
                6,
                    -> {
                    maskedPan = compositeDecoder.decodeNullableSerializableElement<String>(
                        descriptor,
                        6,
                        StringSerializer,
                        maskedPan
                    )
                    seenMask = seenMask or 0x40
                }

                // "expirationDate"
                7,
                    -> {
                    expirationDate = compositeDecoder.decodeNullableSerializableElement<String>(
                        descriptor,
                        7,
                        StringSerializer,
                        expirationDate
                    )
                    seenMask = seenMask or 0x80
                }

                // "cardholderName"
                8,
                    -> {
                    cardholderName = compositeDecoder.decodeNullableSerializableElement<String>(
                        descriptor,
                        8,
                        StringSerializer,
                        cardholderName
                    )
                    seenMask = seenMask or 0x100
                }

                // "cardImage"
                9,
                    -> {
                    cardImage = compositeDecoder.decodeNullableSerializableElement<String>(
                        descriptor,
                        9,
                        StringSerializer,
                        cardImage
                    )
                    seenMask = seenMask or 0x200
                }

                // "paymentSystem"
                10,
                    -> {
                    paymentSystem = compositeDecoder.decodeNullableSerializableElement<String>(
                        descriptor,
                        10,
                        StringSerializer,
                        paymentSystem
                    )
                    seenMask = seenMask or 0x400
                }

                // "paymentSystemImage"
                11,
                    -> {
                    paymentSystemImage = compositeDecoder.decodeNullableSerializableElement<String>(
                        descriptor,
                        11,
                        StringSerializer,
                        paymentSystemImage
                    )
                    seenMask = seenMask or 0x800
                }

                // "paymentOperator"
                12,
                    -> {
                    paymentOperator = compositeDecoder.decodeNullableSerializableElement<String>(
                        descriptor,
                        12,
                        StringSerializer,
                        paymentOperator
                    )
                    seenMask = seenMask or 0x1000
                }

                // "paymentOperatorCode"
                13,
                    -> {
                    paymentOperatorCode = compositeDecoder.decodeNullableSerializableElement<String>(
                        descriptor,
                        13,
                        StringSerializer,
                        paymentOperatorCode
                    )
                    seenMask = seenMask or 0x2000
                }

                // "paymentOperatorImage"
                14,
                    -> {
                    paymentOperatorImage = compositeDecoder.decodeNullableSerializableElement<String>(
                        descriptor,
                        14,
                        StringSerializer,
                        paymentOperatorImage
                    )
                    seenMask = seenMask or 0x4000
                }

                // "paymentParams"
                15,
                    -> {
                    // Decodes the array with the list serializer from slot 15, passing any list
                    // already decoded for a repeated key as the previous value.
                    paymentParams = compositeDecoder.decodeNullableSerializableElement<List<PaymentParamJson>>(
                        descriptor,
                        15,
                        childSerializers[15] as KSerializer<List<PaymentParamJson>>,
                        paymentParams
                    )
                    seenMask = seenMask or 0x8000
                }

                // "paymentWay"
                16,
                    -> {
                    paymentWay = compositeDecoder.decodeNullableSerializableElement<String>(
                        descriptor,
                        16,
                        StringSerializer,
                        paymentWay
                    )
                    seenMask = seenMask or 0x10000
                }

                // "paymentWayCode"
                17,
                    -> {
                    paymentWayCode = compositeDecoder.decodeNullableSerializableElement<String>(
                        descriptor,
                        17,
                        StringSerializer,
                        paymentWayCode
                    )
                    seenMask = seenMask or 0x20000
                }

                // "paymentWayLogo"
                18,
                    -> {
                    paymentWayLogo = compositeDecoder.decodeNullableSerializableElement<String>(
                        descriptor,
                        18,
                        StringSerializer,
                        paymentWayLogo
                    )
                    seenMask = seenMask or 0x40000
                }

                // "bankInfo"
                19,
                    -> {
                    bankInfo = compositeDecoder.decodeNullableSerializableElement<InvoiceBankInfoJson>(
                        descriptor,
                        19,
                        InvoiceBankInfoJsonSerializer,
                        bankInfo
                    )
                    seenMask = seenMask or 0x80000
                }

                // "deviceInfo"
                20,
                    -> {
                    deviceInfo = compositeDecoder.decodeNullableSerializableElement<DeviceInfoJson>(
                        descriptor,
                        20,
                        DeviceInfoJsonSerializer,
                        deviceInfo
                    )
                    seenMask = seenMask or 0x100000
                }

                // "loyaltyInfo"
                21,
                    -> {
                    loyaltyInfo = compositeDecoder.decodeNullableSerializableElement<InvoiceAppliedLoyaltyJson>(
                        descriptor,
                        21,
                        InvoiceAppliedLoyaltyJsonSerializer,
                        loyaltyInfo
                    )
                    seenMask = seenMask or 0x200000
                }
                // DECODE_DONE ends the loop; any index outside 0 to 21 throws
                // UnknownFieldException with that index, so no partial result is returned.
                CompositeDecoder.DECODE_DONE,
                    -> break
                else
                    -> throw UnknownFieldException(
                    cursor
                )
            }
        }

        // Finishes reading the object once every key has been consumed.
        compositeDecoder.endStructure(
            descriptor
        )

        // The mask decides which fields keep their value: for input
        // {"payment_id":"p1","bank_info":null} the loop sees indices 1 and 19, so seenMask = 0x2
        // or 0x80000 = 0x80002, paymentId is "p1" and every other field, bankInfo included, is
        // null.
        return@run InvoicePaymentInfoJson(
            seenMask,
            paymentDate,
            paymentId,
            partnerClientId,
            cardId,
            name,
            status,
            maskedPan,
            expirationDate,
            cardholderName,
            cardImage,
            paymentSystem,
            paymentSystemImage,
            paymentOperator,
            paymentOperatorCode,
            paymentOperatorImage,
            paymentParams,
            paymentWay,
            paymentWayCode,
            paymentWayLogo,
            bankInfo,
            deviceInfo,
            loyaltyInfo,
        )
    }
}
