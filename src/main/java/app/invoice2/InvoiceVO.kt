/*
 * Holds the display data of one invoice as an immutable value.
 */
package app.invoice2

import support.ObjectHelpers
import util.StringUtils

data class InvoiceVO(
    val invoiceId: String,
    val icon: String?,
    val title: String,
    val visibleAmount: String,
    val hasValidCards: Boolean,
    val paymentWays: List<PaymentWayVO>,
    val paymentActionByCard: String,
    val loyaltyInfoState: Int,
) {
    /**
     * Runs at construction, so every instance has passed StringUtils.checkNotNull on
     * loyaltyInfoState.
     */
    init {
        StringUtils.checkNotNull(loyaltyInfoState, "loyaltyInfoState")
    }

    // The loyalty state is printed by its name rather than its number.
    override fun toString(): String =
        "InvoiceVO(invoiceId=" + invoiceId + ", icon=" + icon + ", title=" + title + ", visibleAmount=" +
            visibleAmount + ", hasValidCards=" + hasValidCards + ", paymentWays=" + paymentWays +
            ", paymentActionByCard=" + paymentActionByCard + ", loyaltyInfoState=" +
            ObjectHelpers.stateName(loyaltyInfoState) + ")"
}
