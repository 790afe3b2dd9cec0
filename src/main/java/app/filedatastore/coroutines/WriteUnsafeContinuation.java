/*
 * Holds the suspended state of a writeUnsafe call on a JsonSerializableFileDataStoreImpl. On each
 * resumption it stores the incoming result, sets the label's high bit and calls writeUnsafe
 * through its accessor with this object as the continuation. A COROUTINE_SUSPENDED reply is
 * returned as is, so the caller suspends too; any other outcome is wrapped in a new Qa.i.
 */
package app.filedatastore.coroutines;

import com.vk.push.core.filedatastore.JsonSerializableFileDataStoreImpl;
import com.vk.push.core.filedatastore.JsonSerializer;

public final class WriteUnsafeContinuation extends Wa.c_2 {
    public JsonSerializableFileDataStoreImpl firstStore;
    public JsonSerializer serializer;
    public JsonSerializableFileDataStoreImpl secondStore;
    public Object result;
    public int label;
    public final JsonSerializableFileDataStoreImpl store;

    public WriteUnsafeContinuation(JsonSerializableFileDataStoreImpl jsonSerializableFileDataStoreImpl, Ua.d_2 completion) {
        super(completion);
        this.store = jsonSerializableFileDataStoreImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object outcome;
        this.result = obj;
        // Marks this continuation as resumed.
        this.label |= Integer.MIN_VALUE;
        outcome = JsonSerializableFileDataStoreImpl._access$writeUnsafe_gIAlu_s(this.store, null, this);
        return outcome == Va.a_2.COROUTINE_SUSPENDED ? outcome : new Qa.i(outcome);
    }
}
