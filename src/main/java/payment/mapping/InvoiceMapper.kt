/*
 * Maps a GetInvoiceResponse into app-level models. toStatus reduces the invoice status to a
 * four-way result and masks the card number for display. toInvoice builds the full InvoiceDetails
 * with saved cards, payment methods and any pending action. toInvoiceOrThrow uses the status and
 * error code to decide whether to return toInvoice's result or throw. The factory functions at the
 * end copy message, code and description from the optional error plus the trace id from meta, and
 * toInvoiceOrThrow uses failureDomainException as its default failure.
 */
package payment.mapping

import app.errors.DeclinedException
import app.errors.NetworkErrorException
import app.errors.PaymentFailureException
import app.errors.ResponseDataException
import app.errors.ResponseFailureException
import app.errors.ServerResponseException
import app.invoice.model.CardActionInfo
import app.invoice.model.CardPaymentWay
import app.invoice.model.InvoiceDetails
import app.invoice.model.LoyaltyAvailability
import app.invoice.model.PaymentMethodType
import app.invoice.model.PaymentWayItem
import app.invoice.model.PhoneActionInfo
import app.invoice.model.ReceiptInfo
import app.invoice.model.SaveCardConfig
import app.payment.InvoiceStatusDomain
import app.payment.PaymentStatusPayload
import app.welritec.invoice.PaymentMethodKind
import app.welritec.invoice.PaymentWay
import data.network.error.ErrorDetails
import data.network.response.GetInvoiceResponse
import data.network.invoice.InvoiceStatus
import data.network.response.ResponseMeta

/**
 * Matches each '*', 'X' or '}' one at a time; replacing them with a bullet turns "1234 **** ****
 * 5678" into "1234 •••• •••• 5678".
 */
private val maskPattern = Regex("[*X}]")

fun GetInvoiceResponse.toStatus(): PaymentStatusPayload {
    // The when has no else branch, so it must cover every InvoiceStatus value; NEW is grouped with
    // CANCELLED, not with the in-progress states.
    val status = when (invoiceStatus) {
        InvoiceStatus.AUTHORIZED, InvoiceStatus.COMPLETED, InvoiceStatus.EXECUTED -> InvoiceStatusDomain.Success
        InvoiceStatus.FAIL -> InvoiceStatusDomain.Fail
        InvoiceStatus.NEW, InvoiceStatus.CANCELLED -> InvoiceStatusDomain.Cancelled
        InvoiceStatus.AWAITING_AUTHORIZATION, InvoiceStatus.WAITING -> InvoiceStatusDomain.Processing
    }
    // The timeout flag is true only for error code 10; a missing error gives a null code, so the
    // flag is false and the message is null.
    return PaymentStatusPayload(
        status = status,
        isWaitingTimedOut = error?.code == 10,
        message = error?.message,
        traceId = meta.traceId,
        isSubscription = invoice?.isSubscription,
        cardNumber = paymentInfo?.cardNumber?.replace(maskPattern, "\u2022")
    )
}

/**
 * invoiceId comes from the caller, not the response. Missing text fields default to an empty
 * string, but a missing amount makes requireNotNull throw IllegalArgumentException.
 */
fun GetInvoiceResponse.toInvoice(invoiceId: String): InvoiceDetails {
    val invoiceDto = invoice?.invoice
    return InvoiceDetails(
        id = invoiceId,
        number = invoiceDto?.number ?: "",
        image = image ?: "",
        payee = invoiceDto?.payeeName ?: invoiceDto?.payeeFullName ?: "",
        amount = requireNotNull(invoiceDto?.amount).toLong(),
        currency = invoiceDto?.currency ?: "",
        description = invoiceDto?.description,
        availableCards = cards.map {
            // Each saved card becomes a SaveCardConfig whose payment label joins the payment
            // system and the masked number with a space; for example, VISA and "**** 5678" give
            // "VISA •••• 5678".
            SaveCardConfig(
                cardId = it.cardId.toString(),
                payment = listOf(it.paymentSystem, it.maskedNumber?.replace(maskPattern, "\u2022"))
                    .joinToString(" "),
                icon = it.image ?: "",
                bank = it.bankInfo?.name ?: "",
                loyalty = it.loyaltyAvailability,
                loyaltyResult = it.loyalty?.run {
                    ReceiptInfo(
                        price,
                        count,
                        name,
                        vat,
                        fileName,
                        fileUrl,
                    )
                },
                type = when (it.paymentWay) {
                    // A card with no payment way keeps a null type; every other PaymentWay maps
                    // one-to-one.
                    null -> null
                    PaymentWay.VISA -> CardPaymentWay.VISA
                    PaymentWay.MASTERCARD -> CardPaymentWay.MASTERCARD
                    PaymentWay.MIR -> CardPaymentWay.MIR
                    PaymentWay.MAESTRO -> CardPaymentWay.MAESTRO
                    PaymentWay.UNIONPAY -> CardPaymentWay.UNIONPAY
                    PaymentWay.JCB -> CardPaymentWay.JCB
                    PaymentWay.AMEX -> CardPaymentWay.AMEX
                }
            )
        },
        paymentMethods = methodsList
            .mapNotNull {
                // The inner when maps the method kind, with NEW_CARD becoming
                // PaymentMethodType.NEW; PHONE and a null kind yield null, which the outer when
                // passes on so that mapNotNull drops the entry.
                when (val type = when (it.method) {
                    PaymentMethodKind.CARD -> PaymentMethodType.CARD
                    PaymentMethodKind.MOBILE -> PaymentMethodType.MOBILE
                    PaymentMethodKind.NEW_CARD -> PaymentMethodType.NEW
                    PaymentMethodKind.TPAY -> PaymentMethodType.TPAY
                    PaymentMethodKind.SBOLPAY -> PaymentMethodType.SBOLPAY
                    PaymentMethodKind.SBP -> PaymentMethodType.SBP
                    PaymentMethodKind.PHONE, null -> null
                }) {
                    null -> null
                    else -> PaymentWayItem(
                        value = type,
                        description = it.action,
                        loyalty = it.disclaimer
                    )
                }
            }
            .toList(),
        paymentAction = paymentInfo?.run {
            // An action is built only for NEW_CARD with a cardId or PHONE with a phone number; any
            // other kind, a missing id or number, or a missing paymentInfo gives null.
            action.run {
                when (kind) {
                    null, PaymentMethodKind.CARD, PaymentMethodKind.MOBILE, PaymentMethodKind.TPAY, PaymentMethodKind.SBOLPAY, PaymentMethodKind.SBP -> null
                    PaymentMethodKind.NEW_CARD -> cardId?.let { CardActionInfo(it) }
                    PaymentMethodKind.PHONE -> phoneNumber?.let { PhoneActionInfo(it) }
                }
            }
        },
        loyaltyAvailability = when {
            // Order matters: one card with a loyalty result makes this AVAILABLE even if other
            // cards only flag availability. If no card has a result but any card is flagged, it is
            // UNAVAILABLE; otherwise it is NONE, including when there are no cards.
            cards.any { it.loyalty != null } -> LoyaltyAvailability.AVAILABLE
            cards.any { it.loyaltyAvailability } -> LoyaltyAvailability.UNAVAILABLE
            else -> LoyaltyAvailability.NONE
        },
        isSubscription = invoice?.isSubscription == true,
        isAvailable = invoice.let { if (it != null) it.isAvailable else true }
    )
}

@Throws(
    ResponseFailureException::class,
    ResponseDataException::class,
    NetworkErrorException::class,
    PaymentFailureException::class
)
/**
 * Checks run top to bottom and the first match wins, so a null invoice throws
 * ResponseFailureException before the status is examined. For example, NEW with error code 0
 * returns the invoice, NEW with code 2 throws NetworkErrorException, and NEW with code 5 throws
 * ResponseFailureException.
 */
fun GetInvoiceResponse.toInvoiceOrThrow(invoiceId: String, declineAllowed: Boolean) = when {
    /** Invoice is null */
    invoice == null -> throw failureDomainException(error, meta)
    // These two statuses return the invoice only when the caller passes declineAllowed; otherwise
    // they throw ResponseDataException.
    invoiceStatus == InvoiceStatus.AWAITING_AUTHORIZATION || invoiceStatus == InvoiceStatus.EXECUTED -> when {
        declineAllowed -> toInvoice(invoiceId)
        else -> throw ResponseDataException(error?.message, error?.code, error?.description, meta.traceId)
    }
    invoiceStatus == InvoiceStatus.COMPLETED || invoiceStatus == InvoiceStatus.FAIL ||
        invoiceStatus == InvoiceStatus.CANCELLED || invoiceStatus == InvoiceStatus.WAITING ->
        throw PaymentFailureException(error?.message, error?.code, error?.description, meta.traceId)
    // && binds tighter than ||, so AUTHORIZED returns the invoice whatever the error code, while
    // NEW needs error code 0.
    invoiceStatus == InvoiceStatus.AUTHORIZED || invoiceStatus == InvoiceStatus.NEW && error?.code == 0 -> toInvoice(invoiceId)
    error?.code == 2 -> throw NetworkErrorException(error?.message, error?.code, error?.description, meta.traceId)
    else -> throw failureDomainException(error, meta)
}

/**
 * Builds ServerResponseException the same way as the two factories below, tolerating a null error.
 */
fun serverDomainException(error: ErrorDetails?, meta: ResponseMeta) =
    ServerResponseException(error?.message, error?.code, error?.description, meta.traceId)

fun failureDomainException(error: ErrorDetails?, meta: ResponseMeta) =
    ResponseFailureException(error?.message, error?.code, error?.description, meta.traceId)

fun declinedDomainException(error: ErrorDetails?, meta: ResponseMeta) =
    DeclinedException(error?.message, error?.code, error?.description, meta.traceId)
