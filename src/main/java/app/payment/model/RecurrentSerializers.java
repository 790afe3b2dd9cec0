/*
 * Exposes the shared RecurrentSerializer instance through a serializer() accessor.
 */
package app.payment.model;

import kotlinx.serialization.KSerializer;

public final class RecurrentSerializers {
    public final KSerializer serializer() {
        return RecurrentSerializer.INSTANCE;
    }
}
