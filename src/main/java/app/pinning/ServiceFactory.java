/*
 * Supplier whose type number picks which component get() builds; every call constructs a new
 * object, and no state is kept between calls.
 */
package app.pinning;

import welritec.purchase.MessageSource;

import repository.PaymentRepository;

import app.payment.flow.BiometricCallback;

import permissions.PendingPermissionRequest;

import app.tracing.StateReducer;

import app.invoice3.FourDigitCodePattern;

import defaults.DefaultComponent;
import lazy.LazyFactory;
import messages.MessageStore;
import settings.SettingsSource;
import state.StateHolder;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class ServiceFactory implements di.Supplier {
    public final int type;

    public ServiceFactory(int type) {
        this.type = type;
    }

    @Override
    public final Object get() {
        // Types 0 through 7 map to specific components; any other value, including a negative one,
        // falls through to a DefaultComponent.
        switch (this.type) {
            case 0:
                return new TrustedHostList();
            case 1:
                MessageStore instance = new MessageStore();
                // The store is wrapped in a MessageSource and registered with LazyFactory before
                // it is returned, so the registered source and the caller work on the same store
                // instance.
                LazyFactory.register(new MessageSource(instance));
                return instance;
            case 2:
                return new BiometricCallback();
            case 3:
                return new PendingPermissionRequest();
            case 4:
                // Built through the repository's static factory, passing the serializer
                // configuration held by StateReducer.
                return PaymentRepository.create(StateReducer.configureJsonSerializer);
            case 5:
                return new StateHolder();
            case 6:
                FourDigitCodePattern FourDigitCodePattern = new FourDigitCodePattern();
                new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                return FourDigitCodePattern;
            case 7:
                return new SettingsSource();
            default:
                return new DefaultComponent();
        }
    }
}
