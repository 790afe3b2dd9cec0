/*
 * Holds the reply to an SMS request: nullable meta and error for ErrorResult, plus optional SMS
 * confirmation constraints. toString prints all three in declaration order.
 */
package data.network.response

import com.obvator.welritec.paylibpayment.api.network.entity.invoice.SmsConfirmConstraints
import entity.DomainRequest
import entity.ErrorResult
import errors.ErrorDetails

internal data class RequestSmsResponse(
    override val meta: DomainRequest?,
    override val error: ErrorDetails?,
    val smsConfirmConstraints: SmsConfirmConstraints?
) : ErrorResult {

    override fun toString(): String {
        return "RequestSmsResponse(meta=$meta, error=$error, smsConfirmConstraints=$smsConfirmConstraints)"
    }
}
