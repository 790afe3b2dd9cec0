/*
 * Reply to a purchase confirmation with a result code and error texts; its List<Nothing> errors
 * can only be empty.
 */
package billing.response

import api.ApiErrorResult
import api.DomainRequest

internal data class ConfirmPurchaseResponse(
    override val meta: DomainRequest,
    override val code: Int,
    override val errorMessage: String?,
    override val errorDescription: String?,
    val errors: List<Nothing>,
) : ApiErrorResult
