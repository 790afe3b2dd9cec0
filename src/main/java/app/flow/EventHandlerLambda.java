/*
 * Handles one PaymentEvent for a PaymentViewModel as a suspendable two-argument function. invoke
 * builds a fresh instance through create, stores the event in it and runs invokeSuspend at once.
 * That body calls LazyFactory.throwOnFailure on the resume value. It then turns show and hide
 * events into a VisibilityReducer state update and error events into a showError call.
 */
package app.flow;

import base.LazyFactory;
import base.Unit;
import coroutines.Continuation;
import functions.Function2;
import paymentways.PaymentEvent;
import paymentways.PaymentEventError;
import paymentways.PaymentEventHide;
import paymentways.PaymentEventShow;
import suspend.ContinuationImplBase;

public final class EventHandlerLambda extends ContinuationImplBase implements Function2 {
    public Object event;
    public final PaymentViewModel viewModel;

    public EventHandlerLambda(PaymentViewModel paymentViewModel, Continuation continuation) {
        super(2, continuation);
        this.viewModel = paymentViewModel;
    }

    @Override
    public final Object invoke(Object o1, Object o2) {
        // Each call works on its own new instance, so concurrent calls do not overwrite one
        // another's event field.
        return ((EventHandlerLambda) create((PaymentEvent) o1, (Continuation) o2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        EventHandlerLambda eventHandlerLambda = new EventHandlerLambda(this.viewModel, continuation);
        eventHandlerLambda.event = obj;
        return eventHandlerLambda;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        LazyFactory.throwOnFailure(obj);
        PaymentEvent paymentEvent = (PaymentEvent) this.event;
        // A show event passes 0 and a hide event passes 1 to VisibilityReducer. Any other event
        // type matches no branch, and the method returns Unit without acting.
        if (paymentEvent instanceof PaymentEventShow) {
            this.viewModel.updateState(new VisibilityReducer(this.viewModel, 0));
        } else if (paymentEvent instanceof PaymentEventHide) {
            this.viewModel.updateState(new VisibilityReducer(this.viewModel, 1));
        } else if (paymentEvent instanceof PaymentEventError) {
            this.viewModel.showError(((PaymentEventError) paymentEvent).error);
        }
        return Unit.INSTANCE;
    }
}
