/*
 * Saves a boolean flag and a token string along with the label and owner. When resumed it stores
 * the incoming value and calls b with null and this continuation.
 */
package app.push2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspend state for ActionModeCallbackWrapper.b.
public final class SendContinuation extends ContinuationImpl {
    public boolean flag;
    public Object result;
    public int stateFlags;
    public String token;
    public ActionModeCallbackWrapper owner;
    public final ActionModeCallbackWrapper outer;

    public SendContinuation(ActionModeCallbackWrapper JavaClassHooks, ContinuationImpl completion) {
        super(completion);
        this.outer = JavaClassHooks;
    }

    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit flags a resume under the Kotlin suspend convention, and the remaining bits
        // carry the label.
        this.stateFlags |= Integer.MIN_VALUE;
        return this.outer.b(null, this);
    }
}
