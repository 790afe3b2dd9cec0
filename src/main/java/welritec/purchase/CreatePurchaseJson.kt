package welritec.purchase

import billing.response.CreatePurchaseResponse
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import mapping.JsonMapper
import mapping.PayloadItem
import meta.DomainRequest
import model.PurchaseInfo

@Serializable
@SerialName("com.obvator.welritec.paylibpayment.impl.domain.network.response.purchases.CreatePurchaseJson")
data class CreatePurchaseJson(
    @SerialName("code")
    val code: Int? = null,
    @SerialName("message")
    val errorMessage: String? = null,
    @SerialName("description")
    val errorDescription: String? = null,
    @SerialName("errors")
    val errors: List<PayloadItem>? = null,
    @SerialName("payload")
    val createdPurchaseInfo: CreatePurchaseInfoJson? = null,
) : JsonMapper<CreatePurchaseResponse> {

    override fun toDomain(meta: DomainRequest): CreatePurchaseResponse {
        // A missing invoice id becomes an empty string in PurchaseInfo, and a missing payload
        // leaves the created purchase info null.
        val domain = createdPurchaseInfo?.let {
            PurchaseInfo(it.purchaseId, it.invoiceId ?: "")
        }

        // The code falls back to 0, but unlike in ConfirmPurchaseJson a missing errors list stays
        // null rather than becoming empty.
        return CreatePurchaseResponse(
            requestMeta = meta,
            code = code ?: 0,
            errorMessage = errorMessage,
            errorDescription = errorDescription,
            errors = errors?.map { it.toDomain() },
            createdPurchaseInfo = domain,
        )
    }
}
