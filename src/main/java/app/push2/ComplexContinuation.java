/*
 * Holds three saved slots plus the result, label and owner across suspensions. On resume it stores
 * the incoming value and calls g with null and this continuation.
 */
package app.push2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspend state for ActionModeCallbackWrapper.g.
public final class ComplexContinuation extends ContinuationImpl {
    public Object first;
    public Object second;
    public Object third;
    public Object result;
    public int stateFlags;
    public ActionModeCallbackWrapper owner;
    public final ActionModeCallbackWrapper outer;

    public ComplexContinuation(ActionModeCallbackWrapper JavaClassHooks, ContinuationImpl completion) {
        super(completion);
        this.outer = JavaClassHooks;
    }

    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit marks a resume under the Kotlin state-machine convention, and the
        // remaining bits hold the label.
        this.stateFlags |= Integer.MIN_VALUE;
        return this.outer.g(null, this);
    }
}
