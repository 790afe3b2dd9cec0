/*
 * Wraps a response that carries a status code, error text, error items and an optional purchase
 * payload, and maps it to the domain ApplicationPurchaseInfo. Encoding and decoding go through
 * ApplicationPurchaseInfoJsonSerializer.
 */
package app.purchase.response

import java.text.ParseException
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import mapping.JsonMapper
import mapping.PayloadItem
import mapping.PayloadItemSerializer
import model.ApplicationPurchaseInfo
import welritec.purchase.PurchaseJson
import request.DomainRequest

@Serializable(with = ApplicationPurchaseInfoJsonSerializer::class)
data class ApplicationPurchaseInfoJson(
    @SerialName("code")
    val code: Int? = null,
    @SerialName("message")
    val errorMessage: String? = null,
    @SerialName("description")
    val errorDescription: String? = null,
    @SerialName("errors")
    val errors: List<PayloadItem>? = null,
    @SerialName("payload")
    val purchase: PurchaseJson? = null,
) : JsonMapper {
    @Throws(ParseException::class)
    override fun toDomain(request: DomainRequest): ApplicationPurchaseInfo {
        // A missing code becomes status 0, while absent errors or payload stay null rather than
        // empty.
        return ApplicationPurchaseInfo(
            request = request,
            status = code ?: 0,
            errorMessage = errorMessage,
            errorDescription = errorDescription,
            errors = errors?.map { it.toDomain() },
            purchase = purchase?.toPurchase(),
        )
    }

    public companion object {
        /**
         * Slot 3 matches the index of the "errors" element. The serializer dereferences it with
         * !!, so it must stay non-null; the other slots are null.
         */
        public val serializers: Array<KSerializer<List<PayloadItem>>?> = arrayOf<KSerializer<List<PayloadItem>>?>(
            null,
            null,
            null,
            ListSerializer(PayloadItemSerializer),
            null
        )
    }
}
