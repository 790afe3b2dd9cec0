/*
 * Defines a tracked event whose only field is a payment method type string.
 */
package app.jallerix

import tracking.TrackedEvent

data class JalleRixPaymentProceed (val methodType: String) : TrackedEvent()
