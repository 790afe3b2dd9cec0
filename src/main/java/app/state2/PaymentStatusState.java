/*
 * Wraps a PaymentStatusPayload, and equals and hashCode defer to the payload. toString prints it
 * with isLongPolling=false.
 */
package app.state2;

import app.payment.PaymentStatusPayload;

import app.basestate.StateBase;

public final class PaymentStatusState extends StateBase {
    public final PaymentStatusPayload payload;

    public PaymentStatusState(PaymentStatusPayload paymentStatusPayload) {
        // The payload must be non-null for equals and hashCode to work, because both call methods
        // on it directly.
        this.payload = paymentStatusPayload;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PaymentStatusState)) {
            return false;
        }
        // Two states are equal exactly when their payloads are equal by the payload's own equals.
        return this.payload.equals(((PaymentStatusState) obj).payload);
    }

    public final int hashCode() {
        return this.payload.hashCode() * 31;
    }

    public final String toString() {
        return "WithPaymentStatusPayload(payload=" + this.payload + ", isLongPolling=false)";
    }
}
