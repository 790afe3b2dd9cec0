/*
 * SafeCollectorBase variant whose catchesThrowable answer is simply the base class's
 * handlesThrowable check for that throwable.
 */
package flow.internal;

import coroutine.SafeCollectorBase;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

public final class CatchFlowCollector extends SafeCollectorBase {
    public CatchFlowCollector(Continuation continuation, CoroutineContext context) {
        super(continuation, context);
    }

    @Override
    public final boolean catchesThrowable(Throwable th) {
        return super.handlesThrowable(th);
    }
}
