/*
 * Hands out the single serializer instance kept in SerializerHolder.INSTANCE.
 */
package serialization;

import serializer.KSerializer;

public final class SerializerCompanion {
    public final KSerializer serializer() {
        return SerializerHolder.INSTANCE;
    }
}
