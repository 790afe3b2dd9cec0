/*
 * Continuation that, on each resumption, stores the resumed value in result, sets the top bit of
 * label, and returns whatever delegate.execute gives back for this continuation.
 */
package coroutines.resume;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumeContinuation extends ContinuationImpl {
    public ResumeContinuation(SyncUseCase delegate, ContinuationImpl completion) {
        super(completion);
        this.delegate = delegate;
    }

    public final SyncUseCase delegate;

    public Object result;

    public int label;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= 0x80000000;
        return delegate.execute(this);
    }
}
