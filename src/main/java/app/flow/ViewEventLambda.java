/*
 * Turns each view event of type b_2 into a PaymentViewModel state update. invoke makes a fresh
 * instance holding the event and runs it. The body calls LazyFactory.throwOnFailure on the resume
 * value, then passes updateState a PaymentEffectAction built from the view model, the number 9 and
 * the event.
 */
package app.flow;

import base.LazyFactory;
import base.Unit;
import coroutines.Continuation;
import functions.Function2;
import app.billing.flow.PaymentEffectAction;
import suspend.ContinuationImplBase;

public final class ViewEventLambda extends ContinuationImplBase implements Function2 {
    public Object value;
    public final PaymentViewModel viewModel;

    public ViewEventLambda(PaymentViewModel paymentViewModel, Continuation continuation) {
        super(2, continuation);
        this.viewModel = paymentViewModel;
    }

    @Override
    public final Object invoke(Object o1, Object o2) {
        // A value of any other type throws ClassCastException here, before create runs, while a
        // null value passes the cast.
        return ((ViewEventLambda) create((com.obvator.welritec.paylibnative.ui.common.view.b_2) o1, (Continuation) o2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        ViewEventLambda viewEventLambda = new ViewEventLambda(this.viewModel, continuation);
        viewEventLambda.value = obj;
        return viewEventLambda;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        LazyFactory.throwOnFailure(obj);
        com.obvator.welritec.paylibnative.ui.common.view.b_2 bVar = (com.obvator.welritec.paylibnative.ui.common.view.b_2) this.value;
        this.viewModel.updateState(new PaymentEffectAction(this.viewModel, 9, bVar));
        return Unit.INSTANCE;
    }
}
