/*
 * Abstract slot that tests whether it belongs to a shared flow and returns the continuations it
 * holds for it.
 */
package flow.internal;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.internal.AbstractSharedFlow;

public abstract class FlowSlot {
    public abstract boolean matches(AbstractSharedFlow flow);

    public abstract Continuation[] getContinuations(AbstractSharedFlow flow);
}
