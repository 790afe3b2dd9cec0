/*
 * Exposes the shared PrepareSerializer instance through a serializer() accessor.
 */
package app.payment.model;

import kotlinx.serialization.KSerializer;

public final class PrepareSerializers {
    public final KSerializer serializer() {
        return PrepareSerializer.INSTANCE;
    }
}
