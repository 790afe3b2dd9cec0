/*
 * Reply carrying the code, error texts and one nullable purchase; errors is null or empty, since
 * ArrayList<Nothing> holds no elements.
 */
package billing.response

import model.Purchase
import api.ApiErrorResult
import api.DomainRequest

internal data class PurchaseInfoResponse(
    override val meta: DomainRequest,
    override val code: Int,
    override val errorMessage: String?,
    override val errorDescription: String?,
    val errors: ArrayList<Nothing>?,
    val purchase: Purchase?,
) : ApiErrorResult
