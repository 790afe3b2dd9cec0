/*
 * Keeps resume state for CardsFlowCollector.emit: the collector, the step label and the last
 * result. invokeSuspend stores the result, flags the label and calls emit again with null and this
 * continuation.
 */
package app.flow;

import app.cards.CardsFlowCollector;
import coroutines.Continuation;
import suspend.ContinuationImpl;

public final class EmitContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final CardsFlowCollector this$0;

    public EmitContinuation(CardsFlowCollector cardsFlowCollector, Continuation continuation) {
        super(continuation);
        this.this$0 = cardsFlowCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.emit(null, this);
    }
}
