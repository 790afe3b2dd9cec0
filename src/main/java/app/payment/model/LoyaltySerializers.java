/*
 * Exposes the shared LoyaltySerializer instance through a serializer() accessor.
 */
package app.payment.model;

import kotlinx.serialization.KSerializer;

public final class LoyaltySerializers {
    public final KSerializer serializer() {
        return LoyaltySerializer.INSTANCE;
    }
}
