package app.payment.subscriptions

import app.payment.model.PurchaseReference
import app.payment.request.DomainRequest
import app.payment.response.PayloadItem
import app.payment.response.ResponseJson
import app.payment.result.ChangePaymentMethodRequest
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.obvator.welritec.paylibpayment.impl.domain.network.response.subscriptions.ChangePaymentMethodJson")
internal data class ChangePaymentMethodJson(
    @SerialName(value = "code")
    val code: Int? = null,
    @SerialName(value = "message")
    val errorMessage: String? = null,
    @SerialName(value = "description")
    val errorDescription: String? = null,
    @SerialName(value = "errors")
    val errors: List<PayloadItem>? = null,
    @SerialName(value = "payload")
    val payload: ChangePaymentMethodPayloadJson? = null
) : ResponseJson<ChangePaymentMethodRequest> {
    /**
     * A missing code becomes 0, while a missing errors list stays null rather than becoming empty.
     */
    override fun mapToDomain(request: DomainRequest): ChangePaymentMethodRequest {
        return ChangePaymentMethodRequest(
            request = request,
            errorCode = code ?: 0,
            errors = errors?.map { it.toDomain() },
            reference = payload?.let {
                // A payload that is present but lacks either id throws IllegalStateException. So a
                // body with an empty payload object fails mapping, while a body with no payload
                // yields a null reference.
                PurchaseReference(
                    purchaseId = it.purchaseId
                        ?: throw IllegalStateException("purchaseId не должен быть null"),
                    invoiceId = it.invoiceId
                        ?: throw IllegalStateException("invoiceId не должен быть null")
                )
            },
            errorMessage = errorMessage,
            errorDescription = errorDescription
        )
    }
}
