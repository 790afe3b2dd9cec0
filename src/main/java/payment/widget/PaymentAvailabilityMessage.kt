/*
 * Returns a diagnostic text for one availability check, chosen by kind with flag inserted in
 * parentheses. Kinds 0, 2 and 4 give identical text, and any kind outside 0–7 falls to the last
 * branch.
 */
package payment.widget

/**
 * Builds the availability check message selected by [kind], with [flag] as its value.
 */
class PaymentAvailabilityMessage(
    @JvmField val flag: Boolean,
    @JvmField val kind: Int,
) : Function0<Any> {

    /**
     * For example, kind 3 with flag true yields "isMobileAvailable
     * isPaymentWaysContainsMobile(true)", and kind 9 with false yields "isTBankAvailable
     * showTBankPayWidgetForcibly(false)".
     */
    override fun invoke(): Any = when (kind) {
        0 ->
            "init isSingleWidget($flag)"

        1 ->
            "isBistroAvailable isPaymentWaysContainsBistro($flag)"

        2 ->
            "init isSingleWidget($flag)"

        3 ->
            "isMobileAvailable isPaymentWaysContainsMobile($flag)"

        4 ->
            "init isSingleWidget($flag)"

        5 ->
            "isTBankAvailable isWelritecTBankEnabled($flag)"

        6 ->
            "isTBankAvailable isPaymentWaysContainsTBank($flag)"

        7 ->
            "isTBankAvailable isTBankSupported($flag)"

        else ->
            "isTBankAvailable showTBankPayWidgetForcibly($flag)"
    }
}
