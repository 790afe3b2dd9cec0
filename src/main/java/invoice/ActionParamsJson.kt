/*
 * Holds the user_choice list and status of an action-parameters object. The serializer passes a
 * mask of seen keys to the secondary constructor, and toSmsConfirmConstraints maps the
 * got_sms_code choice to SmsConfirmConstraints.
 */
package invoice

import com.obvator.welritec.paylibpayment.api.network.entity.invoice.SmsConfirmConstraints
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.internal.throwMissingFieldException

@Serializable(with = ActionParamsJsonSerializer::class)
data class ActionParamsJson(

    @SerialName("user_choice") val userChoices: List<UserActionsJson>?,
    @SerialName("status") val status: String?
) {
    // seen is the bit mask of decoded fields; both fields are required
    @OptIn(InternalSerializationApi::class)
    constructor(seen: Int, userChoices: List<UserActionsJson>?, status: String?) : this(userChoices, status) {
        // Bits 0x1 and 0x2 must both be set. For example, seen 2 (status only) gives 2 and 3 = 2,
        // not 3, so it throws.
        if (3 != (seen and 3)) {
            throwMissingFieldException(seen, 3, ActionParamsJsonSerializer.descriptor)
        }
    }

    /**
     * Returns null when userChoices is null or no choice matches, and uses only the first match.
     */
    fun toSmsConfirmConstraints(): SmsConfirmConstraints? =
        userChoices?.find {
            it.updateKey == "got_sms_code"
        }?.let {
            val inputs = it.inputs
            val params = it.params
            // The first argument is true while attempts remain, e.g. 3 total minus 2 consumed is 1
            // > 0. first() throws if inputs is empty.
            SmsConfirmConstraints(
                params.attemptsTotal - params.attemptsConsumed > 0,
                params.untilTimestamp,
                params.expiration,
                params.resendExpiration,
                params.resendMaxAttempts,
                params.maxAttempts,

                inputs.first().code,
                params.minimalWaitIfResendLocked
            )
        }

    companion object {
        val childSerializers: Array<KSerializer<*>?> = arrayOf(
            ListSerializer(UserActionsJsonSerializer), null
        )
    }
}
