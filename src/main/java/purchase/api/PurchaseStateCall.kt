/*
 * Decodes the JSON body of a purchase response and maps it to a domain object tagged with the id
 * of the request that produced it. Kind 0 decodes a BuyApplicationJson and any other kind an
 * ApplicationPurchaseInfoJson. PurchaseApi creates it with kind 1.
 */
package purchase.api

import decoding.JsonDecoder
import domain.DomainRequest
import app.purchase.response.ApplicationPurchaseInfoJson
import app.purchase.response.BuyApplicationJson
import errors.ResponseException
import network.JsonRequest
import network.PurchaseCall
import serialization.ConfiguredJsonFormat
import java.text.ParseException

class PurchaseStateCall(
    val owner: PurchaseApi,
    val kind: Int,
) : PurchaseCall {

    @Throws(ResponseException::class, ParseException::class)
    override fun call(jsonRequest: JsonRequest): Any {
        return when (kind) {
            0 -> {
                val json = owner.json
                // The owner's json must be a ConfiguredJsonFormat, because its settings module is
                // handed to the decoder. Any other JsonFormat makes the cast throw
                // ClassCastException.
                JsonDecoder.decode(
                    BuyApplicationJson::class.java,
                    (json as ConfiguredJsonFormat).settings.module,
                    json,
                    jsonRequest.body
                ).mapObj(DomainRequest(jsonRequest.response.request.id))
            }

            else -> {
                val json = owner.json
                JsonDecoder.decode(
                    ApplicationPurchaseInfoJson::class.java,
                    (json as ConfiguredJsonFormat).settings.module,
                    json,
                    jsonRequest.body
                ).mapObj(DomainRequest(jsonRequest.response.request.id))
            }
        }

    }
}
