/*
 * Collector that forwards each emitted value to the channel of a SlotImpl. A suspended send is
 * passed back as COROUTINE_SUSPENDED; any other send result is replaced by Unit.
 */
package flow.internal;

import channel.SlotBase;
import channel.SlotImpl;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.flow.FlowCollector;

public final class FlowEmitter<T> implements FlowCollector<T> {
    public final SlotBase flow;

    public FlowEmitter(SlotBase flow) {
        super();
        this.flow = flow;
    }

    @Override
    public final Object emit(T value, Continuation<? super Unit> continuation) {
        Object result = ((SlotImpl) flow).channel.send(continuation, value);
        return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
    }
}
