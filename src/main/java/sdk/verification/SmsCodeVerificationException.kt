/*
 * Exception carrying SMS confirmation constraints, with equality, hashing and toString based only
 * on those constraints.
 */
package sdk.verification

import com.obvator.welritec.paylibpayment.api.network.entity.invoice.SmsConfirmConstraints

class SmsCodeVerificationException(
    val constraints: SmsConfirmConstraints
) : Throwable() {

    /**
     * The message, cause and stack trace are ignored, so two instances thrown from different
     * places compare equal.
     */
    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other !is SmsCodeVerificationException -> false
            this.constraints != other.constraints -> false
            else -> true
        }
    }

    override fun hashCode(): Int {
        return constraints.hashCode()
    }

    override fun toString(): String {
        return "SmsCodeVerificationException(constraints=$constraints)"
    }
}
