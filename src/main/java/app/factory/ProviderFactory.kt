/*
 * Builds one dependency per call to get, with kind choosing which object is assembled from the two
 * wrapped providers. Each branch casts the providers to the concrete types it expects before
 * calling them. A mismatch between kind and providers therefore fails with ClassCastException when
 * get runs, not at construction. Nothing is cached: every get calls the providers again and
 * returns a new instance.
 */
package app.factory

import Y3.e_2
import app.client.ApiClient
import app.common.SharedHandler
import app.config.SdkConfig
import app.config.loading.ConfigLoader
import app.config.validation.ConfigValidator
import app.coroutines.DispatcherProvider
import app.di.CoreProvider
import app.di.ServiceProvider
import app.di.ViewModelFactory
import app.flow.FlowRepository
import app.flow.di.FlowRepositoryProvider
import app.flow.logic.FlowInteractor
import app.invoice.InvoiceInteractor
import app.invoice.api.InvoiceApi
import app.codec.LoggerFactory
import app.logging.providers.ApiClientProvider
import app.logging.providers.LoggerFactoryProvider
import app.navigation.Router
import app.navigation.RouterSettings
import app.navigation.control.NavigationController
import app.network.ApiService
import app.payment.PaymentInteractor
import app.payment.api.PaymentApi
import app.repository.DataRepository
import app.repository.RepositoryProvider
import app.repository.StateRepository
import app.tracking.ScreenTracker

/**
 * kind must match the provider types. Values 0 through 12 select their own branches, and any other
 * value builds an ApiService.
 */
class ProviderFactory(
    @JvmField val firstProvider: Pa.a_2<*>,
    @JvmField val secondProvider: Pa.a_2<*>,
    @JvmField val kind: Int,
) : za.b_2<Any> {
    override fun get(): Any =
        when (kind) {
            0 -> {
                val dataRepository = (firstProvider as RepositoryProvider).get() as DataRepository
                // secondProvider must itself be a ProviderFactory whose get yields an ApiService,
                // for example one built with kind 13, which falls to the else branch.
                val apiService = (secondProvider as ProviderFactory).get() as ApiService
                DataInteractor(dataRepository, apiService)
            }
            1 -> {
                val stateRepository = (firstProvider as RepositoryProvider).get() as StateRepository
                val apiService = (secondProvider as ProviderFactory).get() as ApiService
                StateInteractor(stateRepository, apiService)
            }
            // Both provider results are fetched and then dropped. The second result is still cast,
            // so a value that is not a LoggerFactory throws before ScreenTracker is built.
            2 -> {
                (firstProvider as CoreProvider).get()
                (secondProvider as LoggerFactoryProvider).get() as LoggerFactory
                ScreenTracker()
            }
            3 -> {
                val loggerFactory = (firstProvider as LoggerFactoryProvider).get() as LoggerFactory
                // secondProvider is called through its base type here, and only its result is
                // cast, to RouterSettings.
                val routerSettings = secondProvider.get() as RouterSettings
                Router(loggerFactory, routerSettings)
            }
            // Both providers are called and their results ignored; the returned object is built
            // from the constant 12 alone.
            4 -> {
                (firstProvider as ServiceProvider).get()
                (secondProvider as LoggerFactoryProvider).get()
                e_2(12)
            }
            5 -> {
                (firstProvider as ServiceProvider).get()
                (secondProvider as LoggerFactoryProvider).get()
                // Same pattern as the previous branch: the provider results are discarded and the
                // object is built from the constant 13.
                SharedHandler(13)
            }
            6 -> {
                // The map is read directly from the b field of a za.c_2, not through a get call.
                val providers = (firstProvider as za.c_2<*>).b as Map<*, *>
                val loggerFactory = (secondProvider as LoggerFactoryProvider).get() as LoggerFactory
                ViewModelFactory(providers, loggerFactory)
            }
            7 -> {
                val sdkConfig = (firstProvider as CoreProvider).get() as SdkConfig
                val dispatcherProvider = secondProvider.get() as DispatcherProvider
                ConfigLoader(sdkConfig, dispatcherProvider)
            }
            8 -> {
                val paymentApi = (firstProvider as ServiceProvider).get() as PaymentApi
                val loggerFactory = (secondProvider as LoggerFactoryProvider).get() as LoggerFactory
                PaymentInteractor(paymentApi, loggerFactory)
            }
            9 -> {
                val invoiceApi = (firstProvider as ServiceProvider).get() as InvoiceApi
                val loggerFactory = (secondProvider as LoggerFactoryProvider).get() as LoggerFactory
                InvoiceInteractor(invoiceApi, loggerFactory)
            }
            10 -> {
                val flowRepository = (firstProvider as FlowRepositoryProvider).get() as FlowRepository
                val loggerFactory = (secondProvider as LoggerFactoryProvider).get() as LoggerFactory
                FlowInteractor(flowRepository, loggerFactory)
            }
            11 -> {
                val router = (firstProvider as CoreProvider).get() as Router
                // As in the config-loader branch, only the result is cast, so any provider type is
                // accepted if it yields a DispatcherProvider.
                val dispatcherProvider = secondProvider.get() as DispatcherProvider
                NavigationController(router, dispatcherProvider)
            }
            12 -> {
                val sdkConfig = (firstProvider as CoreProvider).get() as SdkConfig
                val loggerFactory = (secondProvider as LoggerFactoryProvider).get() as LoggerFactory
                ConfigValidator(sdkConfig, loggerFactory)
            }
            else -> {
                // Reached by kind 13 and by every value not listed above, including negative ones.
                val apiClient = (firstProvider as ApiClientProvider).get() as ApiClient
                val loggerFactory = (secondProvider as LoggerFactoryProvider).get() as LoggerFactory
                ApiService(apiClient, loggerFactory)
            }
        }
}
