/*
 * Keeps only the result, label and owner for a suspend call with no other saved locals. When
 * resumed it re-enters a with this continuation.
 */
package app.push2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspend state for ActionModeCallbackWrapper.a.
public final class SuspendContinuation extends ContinuationImpl {
    public Object result;
    public int stateFlags;
    public ActionModeCallbackWrapper owner;
    public final ActionModeCallbackWrapper outer;

    public SuspendContinuation(ActionModeCallbackWrapper JavaClassHooks, ContinuationImpl completion) {
        super(completion);
        this.outer = JavaClassHooks;
    }

    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit flags a resume under the Kotlin suspend convention, and the rest holds the
        // label.
        this.stateFlags |= Integer.MIN_VALUE;
        return this.outer.a(this);
    }
}
