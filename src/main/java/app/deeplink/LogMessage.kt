/*
 * Supplies log text on demand: each instance holds a numeric key and builds its message only when
 * invoked, so it can be passed wherever a () -> Any is expected. The companion names the keys in
 * use, and invoke maps a key to a string, to Unit, or to PaymentModelConstants.VALUE.
 */
package app.deeplink

import app.payment.model.PaymentModelConstants

/** Lazily supplied log message, selected by [value]. */
class LogMessage(
    private val value: Int
) : () -> Any {

    /**
     * One shared instance per key; since the class is not a data class, equality is by identity.
     */
    companion object {
        val onViewPausedActive = LogMessage(0)
        val longPollingInactive = LogMessage(1)
        val noOpAfterFetch = LogMessage(2)
        val noOpAfterCheck = LogMessage(3)
        val fetchInvoiceCompleted = LogMessage(4)
        val onPaymentButtonClick = LogMessage(5)
        val fetchInvoiceStarted = LogMessage(6)
        val getPurchasesFirst = LogMessage(7)
        val checkIfNeedUpdated = LogMessage(8)
        val closeRequested = LogMessage(9)
        val updateDetails = LogMessage(10)
        val onCreate = LogMessage(11)
        val getBanksList = LogMessage(12)
        val noOpAfterBanks = LogMessage(13)
        val onBistroClicked = LogMessage(16)
        val performPaymentBistro = LogMessage(17)
        val resetBistro = LogMessage(18)
        val onMobileClicked = LogMessage(20)
        val performPaymentMobile = LogMessage(21)
        val resetMobile = LogMessage(22)
        val createPurchase = LogMessage(23)
        val getPurchasesSecond = LogMessage(24)
        val noOpAfterSecond = LogMessage(25)
        val noOpAfterThird = LogMessage(26)
        val performPaymentRetry = LogMessage(27)
        val onTBankClicked = LogMessage(28)
        val performPaymentTBank = LogMessage(29)
    }

    /**
     * Called each time the message is needed, so nothing is cached. Keys 2, 3, 13, 25 and 26 yield
     * Unit rather than text. Any key without a branch, such as 29 from performPaymentTBank, falls
     * to else and yields "performPayment", the same text as keys 17 and 21.
     */
    override fun invoke(): Any {
        return when (value) {
            0 -> "onViewPaused() LongPolling активен - недожидаемся и переходим на ручное обновление"
            1 -> "onViewPaused() LongPolling не активен"
            2 -> Unit
            3 -> Unit
            4 -> "fetchInvoice() fetchInvoiceDetails completed"
            5 -> "onPaymentButtonClick"
            6 -> "fetchInvoice() started..."
            7 -> "getPurchasesV2"
            8 -> "checkIfNeedUpdated"
            9 -> "closeRequested"
            10 -> "updateDetails"
            11 -> "onCreate()"
            12 -> "getBanksList"
            13 -> Unit
            14 -> "invalidate token: cause=AUTHORIZATION_ERROR"
            15 -> "isBistroAvailable isWelritecSbpEnabled(true)"
            16 -> "onBistroClicked"
            17 -> "performPayment"
            18 -> "reset"
            19 -> "isMobileAvailable isWelritecMobileEnabled(true)"
            20 -> "onMobileClicked"
            21 -> "performPayment"
            22 -> "reset"
            23 -> "createPurchase"
            24 -> "getPurchasesV2"
            25 -> Unit
            26 -> Unit
            27 -> PaymentModelConstants.VALUE
            28 -> "onTBankClicked"
            else -> "performPayment"
        }
    }
}
