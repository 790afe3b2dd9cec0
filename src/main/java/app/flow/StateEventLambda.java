/*
 * Handles each InvoiceVO for a PaymentViewModel. invoke makes a fresh instance holding the invoice
 * and runs it. The body calls LazyFactory.throwOnFailure on the resume value, posts a
 * SwitchedLambda built from the invoice to screenEventEmitter, and then passes an InvoiceAction to
 * updateState.
 */
package app.flow;

import app.invoice2.InvoiceVO;
import base.LazyFactory;
import base.Unit;
import coroutines.Continuation;
import functions.Function2;
import app.billing.flow.SwitchedLambda;
import suspend.ContinuationImplBase;

public final class StateEventLambda extends ContinuationImplBase implements Function2 {
    public Object value;
    public final PaymentViewModel viewModel;

    public StateEventLambda(PaymentViewModel paymentViewModel, Continuation continuation) {
        super(2, continuation);
        this.viewModel = paymentViewModel;
    }

    @Override
    public final Object invoke(Object o1, Object o2) {
        return ((StateEventLambda) create((InvoiceVO) o1, (Continuation) o2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        StateEventLambda stateEventLambda = new StateEventLambda(this.viewModel, continuation);
        stateEventLambda.value = obj;
        return stateEventLambda;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        LazyFactory.throwOnFailure(obj);
        InvoiceVO invoiceVO = (InvoiceVO) this.value;
        // The screen event is posted before the state update, and both carry the same invoice
        // object.
        com.bumptech.glide.c_2.b(this.viewModel.screenEventEmitter, new SwitchedLambda(28, invoiceVO));
        this.viewModel.updateState(new InvoiceAction(invoiceVO, this.viewModel));
        return Unit.INSTANCE;
    }
}
