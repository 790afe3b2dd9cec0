/*
 * Keeps resume state for PaymentViewModel.processInvoice: the view model, one saved view-model
 * reference, the step label and the last result. invokeSuspend stores the result and calls
 * processInvoice again with this continuation.
 */
package app.flow;

import suspend.ContinuationImpl;

public final class StateContinuation extends ContinuationImpl {
    public PaymentViewModel L$0;
    public int label;
    public Object result;
    public final PaymentViewModel this$0;

    public StateContinuation(PaymentViewModel paymentViewModel, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.this$0 = paymentViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Flags the continuation as resumed before re-entering the suspend function.
        this.label |= Integer.MIN_VALUE;
        return PaymentViewModel.processInvoice(this.this$0, this);
    }
}
