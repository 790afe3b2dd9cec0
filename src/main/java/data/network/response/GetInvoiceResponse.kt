/*
 * Holds the parsed reply to fetching an invoice: application and owner identity, invoice data,
 * card, method and receipt lists, payment info, and the meta and error fields that ErrorResult
 * requires. Unlike the other replies, meta here is non-null and invoiceStatus is a plain Int.
 * toString prints that status by name from the companion constants, so logs show PAID rather than
 * 4.
 */
package data.network.response

import app.welritec.invoice.BankInfoJson
import app.welritec.invoice.InvoiceInfo
import entity.DomainRequest
import entity.ErrorResult
import errors.ErrorDetails
import java.util.Date

internal data class GetInvoiceResponse(
    val applicationCode: String?,
    val applicationName: String?,
    val ownerCode: String?,
    val ownerName: String?,
    val invoiceId: Int?,
    val invoiceDate: Date?,
    val invoiceStatus: Int,
    val image: String?,
    val invoice: InvoiceInfo?,
    val cards: List<Any>,
    val methods: List<Any>,
    val paymentInfo: BankInfoJson?,
    val receipts: List<Any>,
    override val meta: DomainRequest,
    override val error: ErrorDetails?
) : ErrorResult {

    /**
     * The status is the only field printed differently from its raw value. A code outside 1..8,
     * such as 0, prints as the text null even though the Int is never null.
     */
    override fun toString(): String {
        return "GetInvoiceResponse(applicationCode=$applicationCode, applicationName=$applicationName, ownerCode=$ownerCode, " +
                "ownerName=$ownerName, invoiceId=$invoiceId, invoiceDate=$invoiceDate, invoiceStatus=${
                    when (invoiceStatus) {
                        CREATED -> "CREATED"
                        EXECUTED -> "EXECUTED"
                        CANCELLED -> "CANCELLED"
                        PAID -> "PAID"
                        CONFIRMED -> "CONFIRMED"
                        REVERSED -> "REVERSED"
                        REFUNDED -> "REFUNDED"
                        WAIT -> "WAIT"
                        else -> "null"
                    }
                }, image=$image, invoice=$invoice, " +
                "cards=$cards, methods=$methods, paymentInfo=$paymentInfo, receipts=$receipts, meta=$meta, error=$error)"
    }

    /**
     * Status codes 1 to 8, each used as a branch in toString.
     */
    internal companion object {
        const val CREATED = 1
        const val EXECUTED = 2
        const val CANCELLED = 3
        const val PAID = 4
        const val CONFIRMED = 5
        const val REVERSED = 6
        const val REFUNDED = 7
        const val WAIT = 8
    }
}
