/*
 * Models the reply to an invoice post and turns it into a domain response through the JsonMapper
 * contract.
 */
package invoice

import domain.DomainRequest
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import model.ErrorDetails
import network.ErrorJson
import network.JsonMapper
import data.network.response.PostInvoiceResponse

/**
 * Encoding goes through PostInvoiceJsonSerializer, whose element names error, action_params,
 * deeplink and form_url must match the SerialName values here.
 */
@Serializable(with = PostInvoiceJsonSerializer::class)
internal data class PostInvoiceJson(
    val error: ErrorJson? = null,
    @SerialName("action_params")
    val userActions: ActionParamsJson? = null,
    @SerialName("deeplink")
    val sbolPayDeepLink: String? = null,
    @SerialName("form_url")
    val formUrl: String? = null
) : JsonMapper<DomainRequest, PostInvoiceResponse> {

    /**
     * The request is passed through as given, and null fields stay null. A present error is copied
     * field by field into ErrorDetails, and present action params are converted through
     * toSmsConfirmConstraints.
     */
    override fun toDomain(request: DomainRequest): PostInvoiceResponse {
        return PostInvoiceResponse(
            request = request,
            error = error?.let { ErrorDetails(it.code, it.description, it.exception) },
            userActions = userActions?.toSmsConfirmConstraints(),
            sbolPayDeepLink = sbolPayDeepLink,
            formUrl = formUrl
        )
    }
}
