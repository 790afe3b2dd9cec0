/*
 * Holds the decoded body of a purchase-deletion reply, with every field optional, and turns it
 * into a DeletePurchaseResponse tied to the request that produced it. DeletePurchaseJsonSerializer
 * reads and writes it, and takes the errors list serializer from the companion array here.
 */
package welritec.purchase

import billing.response.DeletePurchaseResponse
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import welritec.domain.DomainRequest
import welritec.json.JsonMapper
import welritec.json.PayloadItem
import welritec.json.PayloadItemSerializer

data class DeletePurchaseJson(
    val code: Int? = null,
    val errorMessage: String? = null,
    val errorDescription: String? = null,
    val errors: List<PayloadItem>? = null
) : JsonMapper<DomainRequest, DeletePurchaseResponse> {

    companion object {

        // Serializers by element index; null where a built-in serializer is used directly.
        @JvmField
        val childSerializers: Array<KSerializer<*>?> = arrayOf(
            null, null, null, ListSerializer(PayloadItemSerializer)
        )
    }

    override fun toDomain(domainRequest: DomainRequest): DeletePurchaseResponse =
        DeletePurchaseResponse(
            request = domainRequest,
            code = code ?: 0,
            errorMessage = errorMessage,
            errorDescription = errorDescription,
            errors = errors?.map { it.toDomain() },
        )
}
