/*
 * Reply with the code, error texts and a nullable list of purchases, kept apart from errors, which
 * is null or empty since it holds Nothing.
 */
package billing.response

import model.Purchase
import api.ApiErrorResult
import api.DomainRequest

internal data class PurchasesResponse(
    override val meta: DomainRequest,
    override val code: Int,

    override val errorMessage: String?,
    override val errorDescription: String?,

    val errors: ArrayList<Nothing>?,

    val purchases: ArrayList<Purchase>?,
) : ApiErrorResult
