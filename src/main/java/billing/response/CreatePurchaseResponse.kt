/*
 * Reply to a purchase creation: besides the code and error texts it may carry an error payload,
 * which defaults to null, and nullable purchase info.
 */
package billing.response

import payload.ErrorPayload
import payload.ErrorPayloadHolder
import model.PurchaseInfo
import api.ApiErrorResult
import api.DomainRequest

internal data class CreatePurchaseResponse(
    override val meta: DomainRequest,
    override val code: Int,

    override val errorMessage: String?,
    override val errorDescription: String?,

    override val purchasePayload: ErrorPayload? = null,

    val errors: ArrayList<Nothing>?,

    val purchaseInfo: PurchaseInfo?,
) : ApiErrorResult, ErrorPayloadHolder
