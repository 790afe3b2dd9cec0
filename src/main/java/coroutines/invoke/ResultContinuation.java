/*
 * Continuation that, on each resumption, stores the resumed value in result, sets the top bit of
 * label, and then re-enters delegate.invoke with a null argument and itself.
 */
package coroutines.invoke;

import kotlin.Result;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResultContinuation extends ContinuationImpl {
    public ResultContinuation(SuspendStringCall delegate, ContinuationImpl completion) {
        super(completion);
        this.delegate = delegate;
    }

    public final SuspendStringCall delegate;

    public Object result;

    public int label;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= 0x80000000;


        Object outcome = delegate.invoke(null, this);

        // Any outcome other than the suspension marker is returned wrapped in a Result.
        return outcome != CoroutineSingletons.COROUTINE_SUSPENDED ? new Result(outcome) : outcome;
    }
}
