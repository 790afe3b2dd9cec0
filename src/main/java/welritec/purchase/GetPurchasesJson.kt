/*
 * Holds the decoded body of a purchase-list reply, with every field optional, and turns it into a
 * PurchasesResponse for the given request. Both list fields take their serializers from the
 * companion array, which GetPurchasesJsonSerializer reads at indices 3 and 4.
 */
package welritec.purchase

import billing.response.PurchasesResponse
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import welritec.domain.DomainRequest
import welritec.json.JsonMapper
import welritec.json.PayloadItem
import welritec.json.PayloadItemSerializer

data class GetPurchasesJson(
    val code: Int? = null,
    val errorMessage: String? = null,
    val errorDescription: String? = null,
    val errors: List<PayloadItem>? = null,
    val purchases: List<PurchaseJson>? = null
) : JsonMapper<DomainRequest, PurchasesResponse> {

    companion object {

        // Serializers by element index; null where a built-in serializer is used directly.
        @JvmField
        val childSerializers: Array<KSerializer<*>?> = arrayOf(
            null, null, null, ListSerializer(PayloadItemSerializer), ListSerializer(PurchaseJsonSerializer)
        )
    }

    /**
     * A missing code becomes 0. A null purchases list stays null, an empty list maps to an empty
     * list, and each entry is converted through toPurchase.
     */
    override fun toDomain(domainRequest: DomainRequest): PurchasesResponse =
        PurchasesResponse(
            request = domainRequest,
            code = code ?: 0,
            errorMessage = errorMessage,
            errorDescription = errorDescription,
            errors = errors?.map { it.toDomain() },
            purchases = purchases?.map { it.toPurchase() }
        )
}
