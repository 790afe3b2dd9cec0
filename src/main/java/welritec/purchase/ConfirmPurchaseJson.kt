package welritec.purchase

import billing.response.ConfirmPurchaseResponse
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import mapping.JsonMapper
import mapping.PayloadItem
import meta.DomainRequest

@Serializable
@SerialName("com.obvator.welritec.paylibpayment.impl.domain.network.response.purchases.ConfirmPurchaseJson")
data class ConfirmPurchaseJson(
    @SerialName("code")
    val code: Int? = null,
    @SerialName("message")
    val errorMessage: String? = null,
    @SerialName("description")
    val errorDescription: String? = null,
    @SerialName("errors")
    val errors: List<PayloadItem>? = null,
) : JsonMapper<ConfirmPurchaseResponse> {

    /**
     * A missing code becomes 0 and missing errors become an empty list. The message and
     * description can still be null.
     */
    override fun toDomain(meta: DomainRequest): ConfirmPurchaseResponse {
        return ConfirmPurchaseResponse(
            requestMeta = meta,
            code = code ?: 0,
            errorMessage = errorMessage,
            errorDescription = errorDescription,
            errors = errors?.map { it.toDomain() } ?: emptyList(),
        )
    }
}
