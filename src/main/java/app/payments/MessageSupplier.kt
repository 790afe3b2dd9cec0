/*
 * Builds a log message on demand: an instance keeps one string argument and a kind code, and
 * invoke returns that kind's text with the argument inserted.
 */
package app.payments

import kotlin.jvm.internal.Lambda

/**
 * Arity 0 lets instances be passed where a no-argument function is expected.
 */
class MessageSupplier(
    val argument: String,
    val kind: Int
) : Lambda<Any?>(0), () -> Any? {

    /**
     * Kinds 0 and 11 give identical text, and any kind outside 0–22 falls to else; for example,
     * kind 99 with "x" yields "openBankApp deeplink(x)".
     */
    override fun invoke(): Any? = when (kind) {
        0 -> "changePaymentMethod: $argument"
        1 -> "makeReturnDeeplink: returnDeeplink($argument)"
        2 -> "openSbolPayDeeplink: payDeeplink($argument)"
        3 -> "loadInvoiceDetails invoiceId = $argument"
        4 -> "encoded deeplinkDetails = $argument"
        5 -> "deeplink = '$argument'"
        6 -> "parseFinishDeeplink $argument"
        7 -> "Cannot open uri == $argument"
        8 -> "confirmPurchase purchaseId=$argument, developerPayload=null"
        9 -> "deletePurchase purchaseId=$argument"
        10 -> "getPurchaseInfoV2 purchaseId=$argument"
        11 -> "changePaymentMethod: $argument"
        12 -> "webPayment.webPaymentWebView.loadUrl($argument)"
        13 -> "openUrl($argument)"
        14 -> "buyApplication(appsCode=$argument, developerPayload=null)"
        15 -> "getFullInvoice($argument)"
        16 -> "getInvoice($argument)"
        17 -> "getInvoice($argument) with status(executed)"
        18 -> "requestSmsWithVerifyCode($argument)"
        19 -> "verifyPhoneNumber($argument)"
        20 -> "confirmPurchase($argument)"
        21 -> "deletePurchase($argument)"
        22 -> "getPurchaseInfoV2($argument)"
        else -> "openBankApp deeplink($argument)"
    }
}
