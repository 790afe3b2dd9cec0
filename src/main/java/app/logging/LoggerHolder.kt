/*
 * Publishes payment events. Each event is wrapped in a SwitchedLambda and handed with the logger
 * to c_2.b, and only then stored in callbackRef as the latest event.
 */
package app.logging

import app.billing.flow.SwitchedLambda
import app.codec.LoggerFactory
import app.codec.ProfileCallbackAdapter
import events.PaymentEvent
import java.util.concurrent.atomic.AtomicReference

class LoggerHolder(loggerFactory: LoggerFactory) {
    @JvmField val logger = ProfileCallbackAdapter()
    @JvmField val callbackRef = AtomicReference<PaymentEvent?>(null)

    fun publish(event: PaymentEvent) {
        val action = SwitchedLambda(29, event)
        com.bumptech.glide.c_2.b(logger, action)
        callbackRef.set(event)
    }
}
