/*
 * Keeps the result, state label and owner for one suspend call. On resume it stores the incoming
 * value and re-enters f with this continuation.
 */
package app.push2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspend state for ActionModeCallbackWrapper.f.
public final class AwaitContinuation extends ContinuationImpl {
    public Object result;
    public int stateFlags;
    public ActionModeCallbackWrapper owner;
    public final ActionModeCallbackWrapper outer;

    public AwaitContinuation(ActionModeCallbackWrapper JavaClassHooks, ContinuationImpl completion) {
        super(completion);
        this.outer = JavaClassHooks;
    }

    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The top bit flags a resume under the Kotlin state-machine convention, and the lower bits
        // keep the label.
        this.stateFlags |= Integer.MIN_VALUE;
        return this.outer.f(this);
    }
}
