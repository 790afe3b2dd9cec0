/*
 * Holds the decoded body of a single-purchase reply, with every field optional, and turns it into
 * a PurchaseInfoResponse for the given request. GetPurchaseInfoJsonSerializer reads and writes it,
 * and uses the companion array only for the errors list at index 3.
 */
package welritec.purchase

import billing.response.PurchaseInfoResponse
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import welritec.domain.DomainRequest
import welritec.json.JsonMapper
import welritec.json.PayloadItem
import welritec.json.PayloadItemSerializer

data class GetPurchaseInfoJson(
    val code: Int? = null,
    val errorMessage: String? = null,
    val errorDescription: String? = null,
    val errors: List<PayloadItem>? = null,
    val purchase: PurchaseJson? = null
) : JsonMapper<DomainRequest, PurchaseInfoResponse> {

    companion object {

        // Serializers by element index; null where a built-in or known serializer is used directly.
        @JvmField
        val childSerializers: Array<KSerializer<*>?> = arrayOf(
            null, null, null, ListSerializer(PayloadItemSerializer), null
        )
    }

    override fun toDomain(domainRequest: DomainRequest): PurchaseInfoResponse =
        PurchaseInfoResponse(
            request = domainRequest,
            code = code ?: 0,
            errorMessage = errorMessage,
            errorDescription = errorDescription,
            errors = errors?.map { it.toDomain() },
            purchase = purchase?.toPurchase()
        )
}
