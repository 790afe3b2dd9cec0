/*
 * Carries the suspended state of a FileDataSource getData call. When resumed, it records the
 * incoming result, flags itself and calls getData again with itself as the continuation. A
 * COROUTINE_SUSPENDED answer is passed up unchanged, and any other value is wrapped in a new Qa.i.
 */
package app.filedatastore.coroutines;

import com.vk.push.core.filedatastore.FileDataSource;

public final class GetDataContinuation extends Wa.c_2 {
    public Object result;
    public int label;
    public final FileDataSource source;

    public GetDataContinuation(FileDataSource fileDataSource, Ua.d_2 completion) {
        super(completion);
        this.source = fileDataSource;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object data;
        this.result = obj;
        // Marks this continuation as resumed.
        this.label |= Integer.MIN_VALUE;
        data = this.source.getData_IoAF18A(this);
        return data == Va.a_2.COROUTINE_SUSPENDED ? data : new Qa.i(data);
    }
}
