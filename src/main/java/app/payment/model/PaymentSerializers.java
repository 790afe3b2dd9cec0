/*
 * Returns PaymentAction's serializer by forcing its lazy holder, so it is created only when first
 * requested.
 */
package app.payment.model;

import kotlinx.serialization.KSerializer;

import kotlin.Lazy;

public final class PaymentSerializers {
    public PaymentSerializers() {
    }

    public final KSerializer serializer() {
        return (KSerializer) ((Lazy) PaymentAction.serializerLazy).getValue();
    }
}
