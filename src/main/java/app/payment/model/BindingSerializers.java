/*
 * Exposes the shared BindingSerializer instance through a serializer() accessor.
 */
package app.payment.model;

import kotlinx.serialization.KSerializer;

public final class BindingSerializers {
    public final KSerializer serializer() {
        return BindingSerializer.INSTANCE;
    }
}
