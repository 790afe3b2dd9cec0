/*
 * Continuation wrapper that resumes the given completion with the same result but reports its own
 * coroutine context, so a different context can be attached without changing where results go.
 */
package flow.internal;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.CoroutineStackFrame;

public final class CallerFrameContinuation implements Continuation, CoroutineStackFrame {
    public CallerFrameContinuation(Continuation completion, CoroutineContext context) {
        super();
        this.continuation = completion;
        this.context = context;
    }

    @Override
    public final CoroutineContext getContext() {
        return this.context;
    }

    @Override
    public final void resumeWith(Object result) {
        this.continuation.resumeWith(result);
    }

    @Override
    public final CoroutineStackFrame getCallerFrame() {
        Continuation completion = this.continuation;
        // Exposes the wrapped continuation as the caller frame for coroutine stack traces only
        // when it is itself a stack frame; otherwise the chain ends here with null.
        return completion instanceof CoroutineStackFrame ? (CoroutineStackFrame) completion : null;
    }

    // This wrapper has no stack trace element of its own
    @Override
    public final StackTraceElement getStackTraceElement() {
        return null;
    }

    public final Continuation continuation;
    public final CoroutineContext context;
}
