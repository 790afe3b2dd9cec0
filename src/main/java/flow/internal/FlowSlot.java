package flow.internal;

import kotlin.coroutines.Continuation;

/**
 * Slot tied to a shared flow that can report its waiting continuations.
 */
public abstract class FlowSlot {
    public abstract boolean matches(SharedFlowBase flow);

    public abstract Continuation[] getContinuations(SharedFlowBase flow);
}
