/*
 * Holds a phone-verification response body with an optional error and optional user actions, and
 * maps it to a VerifyPhoneNumberResponse.
 */
package invoice

import data.network.response.VerifyPhoneNumberResponse
import errors.ErrorDetails
import network.ErrorJson
import network.JsonMapper
import request.DomainRequest

public data class VerifyPhoneNumberJson(

    public val error: ErrorJson?,

    public val userActions: ActionParamsJson?,
) : JsonMapper {

    // Fields whose bit is missing in the mask were absent in the input and stay null
    public constructor(
        seenMask: Int,
        error: ErrorJson?,
        userActions: ActionParamsJson?,
    ) : this(
        if (seenMask and 0x1 == 0) null else error,
        if (seenMask and 0x2 == 0) null else userActions,
    )

    /**
     * Each part that is null stays null in the result. Otherwise the error's code, message and
     * description are copied into ErrorDetails, and userActions is converted with toModel.
     */
    override fun toDomain(
        domainRequest: DomainRequest,
    ): VerifyPhoneNumberResponse = VerifyPhoneNumberResponse(
        domainRequest,
        error?.let { ErrorDetails(it.code, it.message, it.description) },
        userActions?.toModel()
    )

    public companion object
}
