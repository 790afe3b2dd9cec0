/*
 * Turns payment data and failures into UI values: an InvoiceVO built from PaymentInfo, an error
 * state from a throwable, and an a_2 error screen carrying a text, a trace id and an optional
 * code. mapThrowableToScreen is the central mapper. It uses createErrorScreen for errors that
 * bring their own message, and it recurses through NetworkFailureException causes. The remaining
 * helpers build field-less exceptions from enum ordinals through ErrorSwitchMaps, map payment
 * method types to kinds, and search a cause chain for a PaymentCodeException.
 */
package app.ui

import app.cards.CardSchemeException
import app.cards.CardStateException
import app.enums.EnumIndex
import app.errortext.ErrorMessages
import app.invoice.PaymentInfo
import app.invoice.PaymentMethod
import app.invoice.PaymentMethodType
import app.invoice2.InvoiceVO
import app.launch.LaunchException
import app.methods.PaymentMethodKind
import app.operations.OperationCancelledException
import app.paymenterrors.AppPaymentException
import app.paymenterrors.ClientErrorException
import app.paymenterrors.InitErrorException
import app.paymenterrors.LoyaltyErrorException
import app.paymenterrors.NetworkFailureException
import app.paymenterrors.PaymentCodeException
import app.paymenterrors.PaymentErrorException
import app.paymenterrors.PaymentLimitException
import app.paymenterrors.PaymentMultiException
import app.paymenterrors.PurchaseErrorException
import app.paymenterrors.PurchaseStateException
import app.paymenterrors.RequestTimeoutException
import app.paymenterrors.ServerErrorException
import app.profiles.ProfileException
import com.obvator.welritec.paylibnative.ui.common.view.b_2
import com.obvator.welritec.paylibnative.ui.screens.paymenterror.a_2

// The Int values passed to a_2.a_3 are string resource ids of the error texts

fun buildPaymentMethod(
    paymentInfo: PaymentInfo,
    useAmount: Boolean
): InvoiceVO {
    // The first CARD method supplies the bank info. When there is no card method, the field is an
    // empty string.
    val bank = paymentInfo.paymentMethods.firstOrNull { it.type == PaymentMethodType.CARD }
    // hasMultipleBankCards is true for any non-empty card list. loyaltyAmount uses the fixed value
    // 1 when useAmount is false.
    return InvoiceVO(
        amount = paymentInfo.amount,
        currency = paymentInfo.currency,
        invoiceId = paymentInfo.invoiceId,
        operationId = paymentInfo.operationId,
        hasMultipleBankCards = paymentInfo.cards.isNotEmpty(),
        paymentMethods = paymentInfo.paymentMethods,
        bankInfo = bank?.bankInfo ?: "",
        loyaltyAmount = if (useAmount) paymentInfo.loyaltyAmount else 1
    )
}
/**
 * The listed exception types and null all give b_2.a_2.a. Any other throwable, for example an
 * IllegalStateException, gives b_2.h_2.a.
 */
fun resolveErrorState(throwable: Throwable?): b_2 {
    return when {
        throwable is LoyaltyErrorException -> {
            b_2.a_2.a
        }
        throwable is ServerErrorException -> {
            b_2.a_2.a
        }
        throwable is PurchaseErrorException -> {
            b_2.a_2.a
        }
        throwable is PurchaseStateException -> {
            b_2.a_2.a
        }
        throwable is ClientErrorException -> {
            b_2.a_2.a
        }
        // A RequestTimeoutException never takes this branch, even if it is also one of the listed
        // types. Unless an earlier type check matched it, it ends in the else case.
        throwable !is RequestTimeoutException && (
                throwable is LaunchException ||
                        throwable is ProfileException ||
                        throwable is CardSchemeException ||
                        throwable is CardStateException ||
                        throwable is OperationCancelledException
                ) -> {
            b_2.a_2.a
        }
        throwable == null -> {
            b_2.a_2.a
        }
        else -> {
            b_2.h_2.a
        }
    }
}
/**
 * A non-empty message is shown as given, with the code as text. A null or empty message falls back
 * to resource 2131821200 with the code.
 */
fun createErrorScreen(message: String?, code: Int?, operationId: String?): a_2 =
    if (!message.isNullOrEmpty()) {
        a_2.b_2(
            message,
            operationId,
            code?.toString()
        )
    } else {
        a_2.a_3(
            2131821200,
            operationId,
            code.toString()
        )
    }
/**
 * Picks a screen by the throwable's type, and the first match wins, so branch order decides the
 * text for a throwable of several types. A null throwable reaches else and gets the generic
 * resource with no trace id.
 */
fun mapThrowableToScreen(referenceId: String?, throwable: Throwable?): a_2 {
    var traceId = referenceId
    // The throwable's own text, when present, takes the place of the passed id
    val throwableText = if (throwable != null) ErrorMessages.messageOf(throwable) else null
    // For referenceId r1 and a throwable whose text is t, the trace id becomes t. A null throwable
    // or an empty text keeps r1.
    if (!throwableText.isNullOrEmpty()) {
        traceId = if (throwable != null) ErrorMessages.messageOf(throwable) else null
    }
    return when (throwable) {
        is PaymentCodeException -> {
            a_2.a_3(
                2131821181,
                traceId,
                null
            )
        }
        is PaymentLimitException -> {
            createErrorScreen(
                message = throwable.errorMessage,
                code = throwable.errorCode,
                operationId = traceId
            )
        }

        is InitErrorException -> {
            a_2.a_3(
                2131821156,
                traceId,
                throwable.errorCode?.toString()
            )
        }
        is PaymentErrorException -> {
            a_2.a_3(
                2131821166,
                traceId,
                throwable.errorCode?.toString()
            )
        }

        is LoyaltyErrorException -> {
            a_2.a_3(
                2131821177,
                traceId,
                throwable.errorCode?.toString()
            )
        }

        is ServerErrorException -> {
            createErrorScreen(
                message = throwable.errorMessage,
                code = throwable.errorCode,
                operationId = traceId
            )
        }

        is PaymentMultiException -> {
            createErrorScreen(
                message = throwable.errorMessage(),
                code = throwable.errorCode(),
                operationId = traceId
            )
        }

        is RequestTimeoutException -> {
            // Like the CardScheme, Profile, OperationCancelled and CardState branches, this passes
            // the throwable's own text as the trace id. referenceId is ignored here, even when
            // that text is empty.
            a_2.a_3(
                2131821200,
                ErrorMessages.messageOf(throwable),
                null
            )
        }

        is CardSchemeException -> {
            a_2.a_3(
                2131821191,
                ErrorMessages.messageOf(throwable),
                null
            )
        }

        is ClientErrorException -> {
            createErrorScreen(
                message = throwable.errorMessage,
                code = throwable.errorCode,
                operationId = traceId
            )
        }

        is ProfileException -> {
            a_2.a_3(
                2131821182,
                ErrorMessages.messageOf(throwable),
                null
            )
        }

        is OperationCancelledException -> {
            a_2.a_3(
                2131821157,
                ErrorMessages.messageOf(throwable),
                null
            )
        }

        is CardStateException -> {
            a_2.a_3(
                2131821200,
                ErrorMessages.messageOf(throwable),
                null
            )
        }

        is NetworkFailureException -> {
            // A wrapped cause is mapped afresh with no reference id, so the cause's own text
            // becomes the trace id. Nested NetworkFailureExceptions unwrap down to the first one
            // without a cause.
            throwable.cause?.let { mapThrowableToScreen(null, it) } ?: a_2.a_3(
                2131821200,
                ErrorMessages.messageOf(throwable),
                null
            )
        }

        else -> a_2.a_3(
            2131821200,
            throwable?.let { ErrorMessages.messageOf(it) },
            null
        )
    }
}
// type is an enum index; the switch map turns it into a case number
fun createErrorForType(type: Int): Throwable =
    when (ErrorSwitchMaps.errorTypes[EnumIndex.ordinalOf(type)]) {
        // Cases 2, 3 and 4 produce exceptions with every field null. Any other case number gives a
        // bare Throwable.
        2 -> PaymentErrorException(null, null, null, null)
        3 -> AppPaymentException(null, null, null, null)
        4 -> RequestTimeoutException(null, null, null)
        else -> Throwable()
    }
/**
 * Six method types map to their kinds. Any other type gives null, so callers must handle a missing
 * kind.
 */
fun toPaymentType(item: PaymentMethod): PaymentMethodKind? {
    return when (item.type) {
        PaymentMethodType.CARD -> PaymentMethodKind.CARD
        PaymentMethodType.MOBILE -> PaymentMethodKind.MOBILE
        PaymentMethodType.WEBPAY -> PaymentMethodKind.WEBPAY
        PaymentMethodType.TBANK -> PaymentMethodKind.TBANK
        PaymentMethodType.SBOLPAY -> PaymentMethodKind.SBOLPAY
        PaymentMethodType.BISTRO -> PaymentMethodKind.BISTRO
        else -> null
    }
}
/**
 * Case numbers 1 and 2 both yield a PurchaseErrorException with null fields. Every other case
 * gives a bare Throwable.
 */
fun createExceptionForCode(code: Int): Throwable {
    return when (ErrorSwitchMaps.purchaseErrorTypes[EnumIndex.ordinalOf(code)]) {
        1 -> PurchaseErrorException(null, null, null, null)
        2 -> PurchaseErrorException(null, null, null, null)
        else -> Throwable()
    }
}
/**
 * Walks the cause chain recursively and returns true when any link is a PaymentCodeException.
 * Null, or a chain that ends without one, gives false. For example, a RuntimeException caused by a
 * PaymentCodeException gives true.
 */
fun hasCardException(throwable: Throwable?): Boolean =
    throwable is PaymentCodeException ||
            (throwable?.cause?.let(::hasCardException) == true)
