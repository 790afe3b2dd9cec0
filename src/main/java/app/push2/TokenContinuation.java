/*
 * Saves three slots, an owner of type Wa.i, the result and the label. On resume it re-enters
 * ContentChangeObserver.a with three nulls and this continuation.
 */
package app.push2;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspend state for ContentChangeObserver.a.
public final class TokenContinuation extends ContinuationImpl {
    public Object first;
    public Object second;
    public Object third;
    public Wa.i owner;
    public Object result;
    public int stateFlags;
    public final ContentChangeObserver outer;

    public TokenContinuation(ContentChangeObserver JavaClassHooks, ContinuationImpl completion) {
        super(completion);
        this.outer = JavaClassHooks;
    }

    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The top bit marks a resume under the Kotlin state-machine convention, and the lower bits
        // keep the label.
        this.stateFlags |= Integer.MIN_VALUE;
        return this.outer.a(null, null, null, this);
    }
}
