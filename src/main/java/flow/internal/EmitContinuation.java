/*
 * Continuation for EmittingCollector.emit. On resumption it stores the result, sets the sign bit
 * of stateLabel, and calls emit again with a null value and itself as continuation.
 */
package flow.internal;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EmitContinuation extends ContinuationImpl {
    public EmitContinuation(EmittingCollector collector, Continuation continuation) {
        super(continuation);
        this.collector = collector;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        stateLabel |= Integer.MIN_VALUE;
        Object res = collector.emit(null, this);
        return res;
    }


    public Object result;

    public int stateLabel;
    public final EmittingCollector collector;
}
