/*
 * Reply to a purchase deletion with a result code and error texts; errors is either null or an
 * empty list.
 */
package billing.response

import api.ApiErrorResult
import api.DomainRequest

internal data class DeletePurchaseResponse(
    override val meta: DomainRequest,
    override val code: Int,
    override val errorMessage: String?,
    override val errorDescription: String?,
    val errors: ArrayList<Nothing>?,
) : ApiErrorResult
