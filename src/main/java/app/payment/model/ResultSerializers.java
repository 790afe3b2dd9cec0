/*
 * Exposes the shared BankInfoJsonSerializer instance through a serializer() accessor.
 */
package app.payment.model;

import kotlinx.serialization.KSerializer;

public final class ResultSerializers {
    public final KSerializer serializer() {
        return BankInfoJsonSerializer.INSTANCE;
    }
}
