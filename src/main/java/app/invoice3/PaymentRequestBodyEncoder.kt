/*
 * Builds the JSON body of an invoice payment request. The chosen payment event is mapped to a list
 * of payment operations, each made of an action, a type string and an id, with "0" where the event
 * carries no id of its own. Fields belonging to only one event kind are pulled out separately and
 * stay null for every other kind: the SbolApp app id, the Sbp phone number, and the TinkoffPay
 * language and idempotency key. Device fields and an optional custom user uid from the internal
 * feature config complete the body, which is serialized with the supplied json format.
 */
package app.invoice3

import app.payment.model.CustomUserUidJson
import app.payment.model.InvoicePaymentRequestJson
import app.payment.model.PaymentAction
import app.payment.model.PaymentOperationJson
import config.InternalFeatures
import devicejson.DeviceInfoJson
import jsonformat.JsonFormat
import jsonmapping.toRequestFields
import kotlinx.serialization.encodeToString
import org.json.JSONObject
import paymentmethod.PaymentEvent
import paymentmethod.PaymentOperationType

internal class PaymentRequestBodyEncoder(
    private val internalConfig: InternalFeatures,
    val json: JsonFormat,
) {
    fun encodeBody(
        deviceInfo: DeviceInfoJson,
        paymentMethod: PaymentEvent
    ): String {

        val features: JSONObject? = internalConfig.getFeatures()
        // the custom user uid is only sent in light mode
        val customUserUid = features?.optString("custom_user_uid")
            .takeIf { internalConfig.getFeatures()?.optBoolean("is_light_mode_enabled") == true }

        // Without a uid the custom user field is passed as null rather than as an empty object.
        val customUserId = customUserUid?.let { CustomUserUidJson(it) }
        // Device info is flattened into a plain map of request fields.
        val deviceExtras = deviceInfo.toRequestFields().toMap()


        // The when has no else, so the compiler requires a branch for each PaymentEvent subtype,
        // and a new subtype needs one here.
        val body = when (paymentMethod) {
            is PaymentEvent.Card -> {
                listOf(PaymentOperationJson(PaymentAction.PAYMENT, "card", paymentMethod.cardId))
            }
            is PaymentEvent.SbolApp -> {
                listOf(PaymentOperationJson(PaymentAction.PAYMENT, "app2sbol", "0"))
            }
            is PaymentEvent.NewCard -> {
                val list = listOf(PaymentOperationJson(PaymentAction.PAYMENT, "new", "0"))
                // With binding, a BINDING "add" operation follows the payment, giving two entries;
                // without it the list has one.
                if (paymentMethod.withBinding) list + PaymentOperationJson(PaymentAction.BINDING, "add", "0")
                else list
            }
            is PaymentEvent.Operations -> {
                // Each given operation maps one to one: its action enum is translated, while type
                // and id are copied unchanged. An empty operations list gives an empty body list.
                paymentMethod.operations.map {
                    PaymentOperationJson(
                        when (it.action) {
                            PaymentOperationType.PAYMENT -> PaymentAction.PAYMENT
                            PaymentOperationType.PREPARE_PAYMENT -> PaymentAction.PREPARE_PAYMENT
                            PaymentOperationType.PAYMENT_LOYALTY_POINTS -> PaymentAction.PAYMENT_LOYALTY_POINTS
                            PaymentOperationType.RECURRENT_LOYALTY_POINTS -> PaymentAction.RECURRENT_LOYALTY_POINTS
                        },
                        it.type,
                        it.id
                    )
                }
            }
            is PaymentEvent.Sbp -> {
                listOf(PaymentOperationJson(PaymentAction.PAYMENT, "sbp", "0"))
            }
            is PaymentEvent.MobileBalance -> {
                listOf(PaymentOperationJson(PaymentAction.PAYMENT, "mobile_b", paymentMethod.phoneNumber))
            }
            is PaymentEvent.TinkoffPay -> {
                listOf(PaymentOperationJson(PaymentAction.PAYMENT, "tinkoff_p", "0"))
            }
        }
        // For example, an Sbp event sets only phoneNumber here, and the other three stay null.
        val appId = (paymentMethod as? PaymentEvent.SbolApp)?.appId
        val phoneNumber = (paymentMethod as? PaymentEvent.Sbp)?.phoneNumber
        val language = (paymentMethod as? PaymentEvent.TinkoffPay)?.language
        val idempotencyKey = (paymentMethod as? PaymentEvent.TinkoffPay)?.idempotencyKey
        val requestBody = InvoicePaymentRequestJson(
            customUserId,
            deviceExtras,
            body,
            appId,
            phoneNumber,
            language,
            idempotencyKey
        )
        return json.encodeToString(requestBody)
    }
}
