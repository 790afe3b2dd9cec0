/*
 * Reacts to a SettingsData value by choosing the save-card screen type. invoke makes a fresh
 * instance holding the value and runs it. The body calls LazyFactory.throwOnFailure on the resume
 * value and derives screen type 1 or 2 from saveCardEnabled. It then posts a FragmentAction with
 * that type to the state manager's stateFlow and records the type on the manager.
 */
package app.flow;

import base.LazyFactory;
import base.Unit;
import coroutines.Continuation;
import functions.Function2;
import savecard.FragmentAction;
import savecard.SaveCardScreenStateManager;
import settings.SettingsData;
import suspend.ContinuationImplBase;

public final class SettingsUpdateLambda extends ContinuationImplBase implements Function2 {
    public Object value;
    public final PaymentViewModel viewModel;

    public SettingsUpdateLambda(PaymentViewModel paymentViewModel, Continuation continuation) {
        super(2, continuation);
        this.viewModel = paymentViewModel;
    }

    @Override
    public final Object invoke(Object o1, Object o2) {
        return ((SettingsUpdateLambda) create((SettingsData) o1, (Continuation) o2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        SettingsUpdateLambda settingsUpdateLambda = new SettingsUpdateLambda(this.viewModel, continuation);
        settingsUpdateLambda.value = obj;
        return settingsUpdateLambda;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        LazyFactory.throwOnFailure(obj);
        SettingsData settingsData = (SettingsData) this.value;
        SaveCardScreenStateManager saveCardScreenStateManager = this.viewModel.saveCardScreenStateManager;
        int screenType;
        // Only Boolean.TRUE picks screen type 1. A value of FALSE or null gives 2; equals is
        // called on Boolean.TRUE, so the field itself may be null.
        if (Boolean.TRUE.equals(settingsData.saveCardEnabled)) {
            screenType = 1;
        } else {
            screenType = 2;
        }
        // getClass() here only forces a NullPointerException when the view model has no state
        // manager, before the flow or the field is touched.
        saveCardScreenStateManager.getClass();
        // FragmentAction receives the manager, the chosen type and 0.
        com.bumptech.glide.c_2.b(saveCardScreenStateManager.stateFlow, new FragmentAction(saveCardScreenStateManager, screenType, 0));
        // The type is stored only after the action has been posted.
        saveCardScreenStateManager.screenType = screenType;
        return Unit.INSTANCE;
    }
}
