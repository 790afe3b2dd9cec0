/*
 * Holds one invoice payment record, with card, payment-system, operator, payment-way, bank, device
 * and loyalty details, all nullable. The serializer in InvoicePaymentInfoJsonSerializer reads it
 * and writes it. When decoding, that serializer collects the fields and a bit mask of which keys
 * were present, then calls the masked secondary constructor. The companion's childSerializers
 * array holds the one element serializer that is built at runtime, the list serializer for
 * paymentParams. The serializer's encode, decode and childSerializers paths all read it at index
 * 15.
 */
package invoice

import generated.ArrayListSerializer
import serialization.KSerializer

/**
 * The primary constructor's property order, paymentDate through loyaltyInfo, is the element order
 * 0 to 21 used by the serializer's descriptor and by the seen-mask bits, so reordering properties
 * here means renumbering both; every property is nullable, so an instance can exist with any
 * subset of keys.
 */
public data class InvoicePaymentInfoJson(

    public val paymentDate: String?,

    public val paymentId: String?,

    public val partnerClientId: String?,

    public val cardId: String?,

    public val name: String?,

    public val status: String?,

    public val maskedPan: String?,

    public val expirationDate: String?,

    public val cardholderName: String?,

    public val cardImage: String?,

    public val paymentSystem: String?,

    public val paymentSystemImage: String?,

    public val paymentOperator: String?,

    public val paymentOperatorCode: String?,

    public val paymentOperatorImage: String?,

    public val paymentParams: List<PaymentParamJson>?,

    public val paymentWay: String?,

    public val paymentWayCode: String?,

    public val paymentWayLogo: String?,

    public val bankInfo: InvoiceBankInfoJson?,

    public val deviceInfo: DeviceInfoJson?,

    public val loyaltyInfo: InvoiceAppliedLoyaltyJson?,
) {

    // Fields whose bit is missing in the mask were absent in the input and stay null
    public constructor(
        seenMask: Int,
        paymentDate: String?,
        paymentId: String?,
        partnerClientId: String?,
        cardId: String?,
        name: String?,
        status: String?,
        maskedPan: String?,
        expirationDate: String?,
        cardholderName: String?,
        cardImage: String?,
        paymentSystem: String?,
        paymentSystemImage: String?,
        paymentOperator: String?,
        paymentOperatorCode: String?,
        paymentOperatorImage: String?,
        paymentParams: List<PaymentParamJson>?,
        paymentWay: String?,
        paymentWayCode: String?,
        paymentWayLogo: String?,
        bankInfo: InvoiceBankInfoJson?,
        deviceInfo: DeviceInfoJson?,
        loyaltyInfo: InvoiceAppliedLoyaltyJson?,
    ) : this(
        if (seenMask and 0x1 == 0) null else paymentDate,
        if (seenMask and 0x2 == 0) null else paymentId,
        if (seenMask and 0x4 == 0) null else partnerClientId,
        if (seenMask and 0x8 == 0) null else cardId,
        if (seenMask and 0x10 == 0) null else name,
        if (seenMask and 0x20 == 0) null else status,
        if (seenMask and 0x40 == 0) null else maskedPan,
        if (seenMask and 0x80 == 0) null else expirationDate,
        if (seenMask and 0x100 == 0) null else cardholderName,
        if (seenMask and 0x200 == 0) null else cardImage,
        if (seenMask and 0x400 == 0) null else paymentSystem,
        if (seenMask and 0x800 == 0) null else paymentSystemImage,
        if (seenMask and 0x1000 == 0) null else paymentOperator,
        if (seenMask and 0x2000 == 0) null else paymentOperatorCode,
        if (seenMask and 0x4000 == 0) null else paymentOperatorImage,
        if (seenMask and 0x8000 == 0) null else paymentParams,
        if (seenMask and 0x10000 == 0) null else paymentWay,
        if (seenMask and 0x20000 == 0) null else paymentWayCode,
        if (seenMask and 0x40000 == 0) null else paymentWayLogo,
        if (seenMask and 0x80000 == 0) null else bankInfo,
        if (seenMask and 0x100000 == 0) null else deviceInfo,
        if (seenMask and 0x200000 == 0) null else loyaltyInfo,
    )

    /**
     * childSerializers is indexed by element index and has 22 slots (15 nulls, the list, then 6
     * nulls), so the paymentParams list serializer must stay at slot 15; the serializer casts that
     * slot to a list serializer, and a shifted slot would fail that cast at runtime.
     */
    public companion object {
        // Only the list element needs a serializer built at runtime; the other slots stay null
        @JvmField
        public val childSerializers: Array<KSerializer<*>?> = arrayOf(
            null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
            ArrayListSerializer(PaymentParamJson.serializer(), 0),
            null, null, null, null, null, null,
        )
    }
}
