/*
 * Lazily builds a log message naming the requested invoice id and the cached invoice's id, which
 * prints as null when there is no cached invoice.
 */
package app.invoice

import kotlin.jvm.internal.Lambda
import model.InvoiceDetails

class InvoiceIdLogMessage(
    @JvmField val invoiceId: String,
    @JvmField val currentInvoice: InvoiceDetails?,
    @JvmField val mode: Int
) : Lambda<Any?>(0), cb.a_2 {
    override fun invoke(): Any? {
        val kid = invoiceId
        val cid = currentInvoice?.id
        // Both branches give the same text, so mode does not change the message.
        return when (mode) {
            0 -> "fetchAllInvoiceDetails() invoiceId($kid) currentInvoiceId($cid)"
            else -> "fetchAllInvoiceDetails() invoiceId($kid) currentInvoiceId($cid)"
        }
    }
}
