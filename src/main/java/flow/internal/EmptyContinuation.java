/*
 * Shared continuation that ignores any result it is resumed with and runs in the empty coroutine
 * context, for use where a completion is required but nothing should follow.
 */
package flow.internal;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

public final class EmptyContinuation implements Continuation<Object> {
    @Override
    public final void resumeWith(Object result) {
    }

    @Override
    public final CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }


    public final static EmptyContinuation INSTANCE = new EmptyContinuation();
}
