/*
 * Holds one order as a data class and rebuilds it from decoded values plus a bit mask. The
 * secondary constructor takes `seen`, where bit n marks that the field at position n was decoded.
 * It checks that the five required fields are present and turns every optional field whose bit is
 * clear into null. The companion's typeSerializers array follows the same positions and holds a
 * list serializer only for the bundle.
 */
@file:OptIn(InternalSerializationApi::class)

package invoice

import app.welritec.invoice.TaxSystem
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * The fields without defaults are orderId, orderDate, serviceId, amount and currency, and they are
 * the ones the 0x79 mask below requires. Every field with a null default is optional.
 */
data class InvoiceOrderJson(
    val orderId: String,
    val orderNumber: String? = null,
    val purchaseId: String? = null,
    val orderDate: String,
    val serviceId: Long,
    val amount: Long,
    val currency: String,
    val purpose: String? = null,
    val description: String? = null,
    val language: String? = null,
    val expirationDate: String? = null,
    val autocompletionDate: String? = null,
    val taxSystem: TaxSystem? = null,
    val tradeName: String? = null,
    val orgName: String? = null,
    val orgInn: String? = null,
    val visualName: String? = null,
    val visualAmount: String? = null,
    val bundle: List<InvoiceBundleItemJson>? = null
) {
    // Deserialization constructor: each bit of `seen` marks a decoded field, fields without a bit become null.
    constructor(
        seen: Int,
        orderId: String?,
        orderNumber: String?,
        purchaseId: String?,
        orderDate: String?,
        serviceId: Long,
        amount: Long,
        currency: String?,
        purpose: String?,
        description: String?,
        language: String?,
        expirationDate: String?,
        autocompletionDate: String?,
        taxSystem: TaxSystem?,
        tradeName: String?,
        orgName: String?,
        orgInn: String?,
        visualName: String?,
        visualAmount: String?,
        bundle: List<InvoiceBundleItemJson>?
    ) : this(
        run {
            // 0x79 sets bits 0, 3, 4, 5 and 6, which are the positions of orderId, orderDate,
            // serviceId, amount and currency. For example, seen = 0x39 lacks bit 6 (currency,
            // 0x40), so 0x39 and 0x79 gives 0x39, which is not 0x79, and the constructor throws
            // with the descriptor so the missing element can be named.
            if ((seen and 0x79) != 0x79) {
                throwMissingFieldException(seen, 0x79, InvoiceOrderJsonSerializer.descriptor)
            }
            // The !! on orderId, orderDate and currency relies on the mask check above having
            // passed, while serviceId and amount are primitives passed straight through.
            orderId!!
        },
        if ((seen and 0x2) == 0) null else orderNumber,
        if ((seen and 0x4) == 0) null else purchaseId,
        orderDate!!,
        serviceId,
        amount,
        currency!!,
        if ((seen and 0x80) == 0) null else purpose,
        if ((seen and 0x100) == 0) null else description,
        if ((seen and 0x200) == 0) null else language,
        if ((seen and 0x400) == 0) null else expirationDate,
        if ((seen and 0x800) == 0) null else autocompletionDate,
        if ((seen and 0x1000) == 0) null else taxSystem,
        if ((seen and 0x2000) == 0) null else tradeName,
        if ((seen and 0x4000) == 0) null else orgName,
        if ((seen and 0x8000) == 0) null else orgInn,
        if ((seen and 0x10000) == 0) null else visualName,
        if ((seen and 0x20000) == 0) null else visualAmount,
        if ((seen and 0x40000) == 0) null else bundle
    )

    companion object {
        // Indexed by field position, it has 19 entries for the 19 properties. Only index 18
        // (bundle) holds a serializer, a list of InvoiceBundleItemJson, and null entries mark
        // positions that need none here.
        val typeSerializers: Array<KSerializer<*>?> = arrayOf(
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            ListSerializer(InvoiceBundleItemJsonSerializer),
        )
    }
}
