/*
 * A loading payment state that carries an optional user-facing message, and compares equal to
 * another Loading only when their messages match.
 */
package ui.payment.flow

import paymentstate.WebPaymentState

class Loading(val userMessage: String?) : WebPaymentState() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Loading) return false

        if (userMessage != other.userMessage) return false

        return true
    }

    override fun hashCode(): Int {
        // A null message hashes to 0, so equal instances keep equal hash codes.
        return userMessage?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "Loading(userMessage=$userMessage)"
    }
}
