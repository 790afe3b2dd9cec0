/*
 * Holds the suspended state of a readUnsafe call on a JsonSerializableFileDataStoreImpl. Each
 * resumption stores the result, sets the label's high bit and re-enters readUnsafe through its
 * accessor, passing this object as the continuation. A COROUTINE_SUSPENDED reply goes back to the
 * caller unchanged; otherwise the read value is wrapped in a new Qa.i.
 */
package app.filedatastore.coroutines;

import com.vk.push.core.filedatastore.JsonSerializableFileDataStoreImpl;

public final class ReadUnsafeContinuation extends Wa.c_2 {
    public JsonSerializableFileDataStoreImpl firstStore;
    public JsonSerializableFileDataStoreImpl secondStore;
    public Object result;
    public int label;
    public final JsonSerializableFileDataStoreImpl store;

    public ReadUnsafeContinuation(JsonSerializableFileDataStoreImpl jsonSerializableFileDataStoreImpl, Ua.d_2 completion) {
        super(completion);
        this.store = jsonSerializableFileDataStoreImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object data;
        this.result = obj;
        // Marks this continuation as resumed.
        this.label |= Integer.MIN_VALUE;
        // store is final and set once in the constructor, so every resumption re-enters the same
        // store.
        data = JsonSerializableFileDataStoreImpl._access$readUnsafe_IoAF18A(this.store, this);
        return data == Va.a_2.COROUTINE_SUSPENDED ? data : new Qa.i(data);
    }
}
