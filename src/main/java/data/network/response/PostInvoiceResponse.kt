/*
 * Holds the reply to posting an invoice: nullable meta and error for ErrorResult, plus optional
 * SMS confirmation constraints, sbolPayDeepLink and formUrl, any of which may be absent.
 */
package data.network.response

import com.obvator.welritec.paylibpayment.api.network.entity.invoice.SmsConfirmConstraints
import entity.DomainRequest
import entity.ErrorResult
import errors.ErrorDetails

internal data class PostInvoiceResponse(
    override val meta: DomainRequest?,
    override val error: ErrorDetails?,
    val smsConfirmConstraints: SmsConfirmConstraints?,
    val sbolPayDeepLink: String?,
    val formUrl: String?
) : ErrorResult {

    override fun toString(): String {
        return "PostInvoiceResponse(meta=$meta, error=$error, smsConfirmConstraints=$smsConfirmConstraints, " +
                "sbolPayDeepLink=$sbolPayDeepLink, formUrl=$formUrl)"
    }
}
