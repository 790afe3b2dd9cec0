/*
 * Holds the reply to phone number verification with the same nullable meta, error and SMS
 * confirmation constraint fields as RequestSmsResponse. It prints them under its own class name.
 */
package data.network.response

import com.obvator.welritec.paylibpayment.api.network.entity.invoice.SmsConfirmConstraints
import entity.DomainRequest
import entity.ErrorResult
import errors.ErrorDetails

internal data class VerifyPhoneNumberResponse(
    override val meta: DomainRequest?,
    override val error: ErrorDetails?,
    val smsConfirmConstraints: SmsConfirmConstraints?
) : ErrorResult {

    override fun toString(): String {
        return "VerifyPhoneNumberResponse(meta=$meta, error=$error, smsConfirmConstraints=$smsConfirmConstraints)"
    }
}
