/*
 * Builds a PaymentViewModel on demand from twelve injected providers. The constructor only stores
 * the providers. Each get() call asks every provider for its value once, casts each value to the
 * type the view model needs, and passes all twelve to a new PaymentViewModel, so every call yields
 * a separate instance.
 */
package app.flow;

import analytics.AnalyticsAdapter;
import app.invoice2.InvoiceDetailsReducer;
import app.invoice2.PaymentButtonMapper;
import components.ComponentProvider;
import dependencies.DependencyProvider;
import di.Supplier;
import inject.Provider2;
import app.invoice.InvoiceRepository;
import app.codec.LoggerFactory;
import app.providers.HttpClientProvider;
import app.providers.ServiceProvider;
import app.payment.flow.FinishCodeReceiver;
import paymentflow.FlowStateHolder;
import paymentways.PaymentWaySelector;
import paymentways.PaymentWaysWidgetHandler;
import paymentways.PaymentWaysWidgetHandlerFactory;
import app.factory.ProviderFactory;
import routing.PaymentRouter;
import savecard.SaveCardScreenStateManager;
import tracking.PaymentAnalytics;

public final class ComponentFactory implements Supplier {
    /**
     * The field names do not describe what they hold. Each field is read only in get(), where the
     * cast beside it shows the type it must supply; for example, logger must yield a LoggerFactory
     * and networkClient an AnalyticsAdapter.
     */
    public final ComponentProvider paymentRepository;
    public final DependencyProvider merchantRepository;
    public final DependencyProvider sessionRepository;
    public final ServiceProvider analyticsTracker;
    public final DependencyProvider configRepository;
    public final HttpClientProvider logger;
    public final Provider2 cartProvider;
    public final ProviderFactory settingsRepository;
    public final Provider2 checkoutProvider;
    public final PaymentWaysWidgetHandlerFactory stateFactory;
    public final ComponentProvider networkClient;
    public final DependencyProvider orderRepository;

    /**
     * Arguments are taken by position. The constructor has four DependencyProvider, two
     * ComponentProvider and two Provider2 parameters, so swapping two of the same type still
     * compiles but feeds the wrong values to get().
     */
    public ComponentFactory(ComponentProvider componentProvider, DependencyProvider dependencyProvider, DependencyProvider dependencyProvider2, ServiceProvider serviceProvider, DependencyProvider dependencyProvider3, HttpClientProvider httpClientProvider, Provider2 provider22, ProviderFactory providerFactory, Provider2 provider23, PaymentWaysWidgetHandlerFactory paymentWaysWidgetHandlerFactory, ComponentProvider componentProvider2, DependencyProvider dependencyProvider4) {
        this.paymentRepository = componentProvider;
        this.merchantRepository = dependencyProvider;
        this.sessionRepository = dependencyProvider2;
        this.analyticsTracker = serviceProvider;
        this.configRepository = dependencyProvider3;
        this.logger = httpClientProvider;
        this.cartProvider = provider22;
        this.settingsRepository = providerFactory;
        this.checkoutProvider = provider23;
        this.stateFactory = paymentWaysWidgetHandlerFactory;
        this.networkClient = componentProvider2;
        this.orderRepository = dependencyProvider4;
    }

    @Override
    public final Object get() {
        // Each cast throws ClassCastException if a provider returns another type. Nothing is
        // cached, so the providers are queried again on every get().
        InvoiceRepository repository = (InvoiceRepository) this.paymentRepository.get();
        FinishCodeReceiver finishCodeReceiver = (FinishCodeReceiver) this.merchantRepository.get();
        PaymentAnalytics analytics = (PaymentAnalytics) this.sessionRepository.get();
        PaymentRouter router = (PaymentRouter) this.analyticsTracker.get();
        FlowStateHolder stateHolder = (FlowStateHolder) this.configRepository.get();
        LoggerFactory loggerFactory = (LoggerFactory) this.logger.get();
        InvoiceDetailsReducer invoiceMapper = (InvoiceDetailsReducer) this.cartProvider.get();
        PaymentButtonMapper buttonMapper = (PaymentButtonMapper) this.settingsRepository.get();
        PaymentWaySelector selector = (PaymentWaySelector) this.checkoutProvider.get();
        PaymentWaysWidgetHandler widgetHandler = (PaymentWaysWidgetHandler) this.stateFactory.get();
        AnalyticsAdapter adapter = (AnalyticsAdapter) this.networkClient.get();
        SaveCardScreenStateManager stateManager = (SaveCardScreenStateManager) this.orderRepository.get();
        // The twelve values go in the same order in which they were fetched.
        return new PaymentViewModel(repository, finishCodeReceiver, analytics, router, stateHolder, loggerFactory, invoiceMapper, buttonMapper, selector, widgetHandler, adapter, stateManager);
    }
}
