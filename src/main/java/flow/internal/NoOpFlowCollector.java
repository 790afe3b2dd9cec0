/*
 * Shared collector that discards every emitted value and returns Unit at once, never suspending.
 */
package flow.internal;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

public final class NoOpFlowCollector implements FlowCollector<Object> {
    @Override
    public final Object emit(Object value, Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }


    public final static NoOpFlowCollector INSTANCE = new NoOpFlowCollector();
}
