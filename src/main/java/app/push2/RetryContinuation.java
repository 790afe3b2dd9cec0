/*
 * Keeps one saved slot plus the result, label and owner between suspensions. On resume it stores
 * the incoming value and calls h with null and this continuation.
 */
package app.push2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspend state for ActionModeCallbackWrapper.h.
public final class RetryContinuation extends ContinuationImpl {
    public Object first;
    public Object result;
    public int stateFlags;
    public ActionModeCallbackWrapper owner;
    public final ActionModeCallbackWrapper outer;

    public RetryContinuation(ActionModeCallbackWrapper JavaClassHooks, ContinuationImpl completion) {
        super(completion);
        this.outer = JavaClassHooks;
    }

    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The top bit marks a resume under the Kotlin state-machine convention, and the lower bits
        // hold the label.
        this.stateFlags |= Integer.MIN_VALUE;
        return this.outer.h(null, this);
    }
}
