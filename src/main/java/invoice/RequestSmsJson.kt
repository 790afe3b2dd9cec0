package invoice

import data.network.response.ErrorJson
import data.network.response.JsonMapper
import errors.ErrorDetails
import request.DomainRequest
import data.network.response.RequestSmsResponse

/**
 * Both fields are optional, so an empty JSON object decodes to an instance with both values null.
 */
data class RequestSmsJson internal constructor(
    val error: ErrorJson? = null,
    val userActions: ActionParamsJson? = null
) : JsonMapper {

    // Deserialization constructor: fields whose bit is missing in `seen` become null.
    constructor(seen: Int, error: ErrorJson?, userActions: ActionParamsJson?) : this(
        if ((seen and 0x1) == 0) null else error,
        if ((seen and 0x2) == 0) null else userActions
    )

    /**
     * A missing error yields a null welritecError and missing user actions yield null constraints;
     * neither case throws.
     */
    override fun toRequest(domainRequest: DomainRequest): Any = RequestSmsResponse(
        request = domainRequest,
        welritecError = error?.run { ErrorDetails(code, message, description) },
        confirmSmsConstraints = userActions?.toSmsConfirmConstraints()
    )

    companion object
}
