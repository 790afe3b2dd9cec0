/*
 * Turns a network response event into a domain model. The JSON type used to decode the body is
 * picked by the kind fixed at construction, and decoding goes through the owning repository's
 * JsonFormat. Each branch returns what the decoded object's toModel gives for the id of the
 * request that produced the event, wrapped in a DomainRequest.
 */
package app.invoice3

import app.payment2.ActionModePreDrawListener
import app.payment2.ResponseParser
import domain.DomainRequest
import invoice.GetInvoiceJson
import invoice.PostInvoiceJson
import invoice.RequestSmsJson
import invoice.VerifyPhoneNumberJson
import kotlinx.serialization.decodeFromString

// kind selects the JSON type the response body is decoded into
internal class InvoiceApiRequest(
    val owner: InvoicePaymentRepository,
    val kind: Int
) : ResponseParser {
    /**
     * Kinds 0, 1 and 3 all decode GetInvoiceJson, 2 decodes PostInvoiceJson and 4 decodes
     * VerifyPhoneNumberJson. Any other value, negative ones included, takes the else branch.
     */
    override fun parse(event: ActionModePreDrawListener): Any {
        return when (kind) {
            0 -> {
                val response = owner.json.decodeFromString<GetInvoiceJson>(event.body)
                response.toModel(DomainRequest(event.source.request.id))
            }
            1 -> {
                val response = owner.json.decodeFromString<GetInvoiceJson>(event.body)
                response.toModel(DomainRequest(event.source.request.id))
            }
            2 -> {
                val response = owner.json.decodeFromString<PostInvoiceJson>(event.body)
                response.toModel(DomainRequest(event.source.request.id))
            }
            3 -> {
                val response = owner.json.decodeFromString<GetInvoiceJson>(event.body)
                response.toModel(DomainRequest(event.source.request.id))
            }
            4 -> {
                val response = owner.json.decodeFromString<VerifyPhoneNumberJson>(event.body)
                response.toModel(DomainRequest(event.source.request.id))
            }
            else -> {
                // Fallback branch: for example kind 5 or -1 decodes the body as RequestSmsJson.
                val response = owner.json.decodeFromString<RequestSmsJson>(event.body)
                response.toModel(DomainRequest(event.source.request.id))
            }
        }
    }
}
