/*
 * Carries a DeferredResolver request and a token string across a suspension. When resumed it
 * records the incoming value and calls d with null and this continuation.
 */
package app.push2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import app.task.DeferredResolver;

// Suspend state for ActionModeCallbackWrapper.d.
public final class ProcessPushContinuation extends ContinuationImpl {
    public DeferredResolver request;
    public Object result;
    public int stateFlags;
    public String token;
    public ActionModeCallbackWrapper owner;
    public final ActionModeCallbackWrapper outer;

    public ProcessPushContinuation(ActionModeCallbackWrapper JavaClassHooks, ContinuationImpl completion) {
        super(completion);
        this.outer = JavaClassHooks;
    }

    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit flags a resume under the Kotlin suspend convention, and the lower bits keep
        // the suspension label.
        this.stateFlags |= Integer.MIN_VALUE;
        return this.outer.d(null, this);
    }
}
