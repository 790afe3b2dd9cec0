/*
 * Applies a (PaymentMethodKind, SaveCardConfig) pair to a PaymentViewModel's state. invoke creates
 * a fresh instance holding the pair and runs it. The body calls LazyFactory.throwOnFailure on the
 * resume value, unpacks both halves of the pair and passes a PaymentWaysStateReducer carrying
 * them, with the view model, to updateState.
 */
package app.flow;

import base.LazyFactory;
import base.Pair;
import base.Unit;
import coroutines.Continuation;
import functions.Function2;
import paymentways.PaymentMethodKind;
import settings.SaveCardConfig;
import suspend.ContinuationImplBase;

public final class PairActionLambda extends ContinuationImplBase implements Function2 {
    public Object value;
    public final PaymentViewModel viewModel;

    public PairActionLambda(PaymentViewModel paymentViewModel, Continuation continuation) {
        super(2, continuation);
        this.viewModel = paymentViewModel;
    }

    @Override
    public final Object invoke(Object o1, Object o2) {
        return ((PairActionLambda) create((Pair) o1, (Continuation) o2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        PairActionLambda pairActionLambda = new PairActionLambda(this.viewModel, continuation);
        pairActionLambda.value = obj;
        return pairActionLambda;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        LazyFactory.throwOnFailure(obj);
        Pair pair = (Pair) this.value;
        // The pair's first element must be a PaymentMethodKind and its second a SaveCardConfig, or
        // these casts throw ClassCastException. A null element passes its cast unchanged.
        PaymentMethodKind paymentMethodKind = (PaymentMethodKind) pair.first;
        SaveCardConfig saveCardConfig = (SaveCardConfig) pair.second;
        this.viewModel.updateState(new PaymentWaysStateReducer(this.viewModel, paymentMethodKind, saveCardConfig));
        return Unit.INSTANCE;
    }
}
