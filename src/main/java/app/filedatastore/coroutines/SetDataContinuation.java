/*
 * Keeps the suspended state of a FileDataSource setData call. On resume, it saves the result,
 * flags itself and calls setData again with itself as the continuation. It returns
 * COROUTINE_SUSPENDED unchanged and wraps any other outcome in a new Qa.i.
 */
package app.filedatastore.coroutines;

import com.vk.push.core.filedatastore.FileDataSource;

public final class SetDataContinuation extends Wa.c_2 {
    public Object result;
    public int label;
    public final FileDataSource source;

    public SetDataContinuation(FileDataSource fileDataSource, Ua.d_2 completion) {
        super(completion);
        this.source = fileDataSource;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object outcome;
        this.result = obj;
        // Marks this continuation as resumed.
        this.label |= Integer.MIN_VALUE;
        outcome = this.source.setData_gIAlu_s(null, this);
        return outcome == Va.a_2.COROUTINE_SUSPENDED ? outcome : new Qa.i(outcome);
    }
}
