/*
 * Lists five payment action kinds. The Companion's serializer() reads serializerLazy, which is
 * built on first access.
 */
package app.payment.model;

import kotlin.LazyKt;

import kotlin.LazyThreadSafetyMode;

import app.deeplink.LogMessage;

public enum PaymentAction {
    BINDING,
    PAYMENT,
    PREPARE_PAYMENT,
    PAYMENT_LOYALTY_POINTS,
    RECURRENT_LOYALTY_POINTS;

    public static final PaymentSerializers Companion = new PaymentSerializers();
    /**
     * PUBLICATION mode lets concurrent first calls each run the initializer, but only one result
     * is kept.
     */
    public static final Object serializerLazy = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, LogMessage.Companion.getPerformPaymentRetry());
}
