/*
 * Builds one of several SSL, network, analytics, feature and settings components, chosen by the
 * integer type. Each branch takes its single dependency from factory.get() and casts it to the
 * class that branch needs. The no-argument constructor sets type 6, which falls to the else branch
 * and returns whatever factory yields. For that case, factory must be assigned before get() is
 * called, or IllegalStateException is thrown.
 */
package app.providers

import app.analytics.AnalyticsAdapter
import app.logging.LoggerHolder
import app.network.PinnedSslConfig
import app.network.SslProvider
import app.network.SslProviderFactory
import app.payment.flow.NetworkClient
import app.payment.flow.WelritecFlowStateHolder
import app.sdk.dependencies.InternalDependencies
import app.sdk.features.InternalFeatures
import app.sdk.holders.InternalDependenciesHolder
import app.settings.SettingsSource
import app.settings.adapters.SettingsAdapter
import net.jalvovia.SslModifierHolder
import Pa.a_2
import za.b_2

/**
 * Supplier для создания сервисных компонентов (providers)
 */
class ServiceProvider(
    @JvmField var factory: a_2<*>?,
    type: Int
) : b_2<Any?> {

    @JvmField
    val type: Int = type

    // Без провайдера экземпляр служит делегатом, провайдер задаётся позже
    constructor() : this(null, 6)

    /**
     * Each call builds a new object. A factory result of the wrong class fails with
     * ClassCastException, and a null factory in types 0 to 5 fails with NullPointerException.
     */
    override fun get(): Any? = when (type) {
        0 -> {
            val sslFactory = factory!!.get() as SslProviderFactory
            // Идентификаторы ресурсов для лениво создаваемых настроек SSL
            val certificates = listOf(2131755011, 2131755016, 2131755012, 2131755014, 2131755013)
            // lazy defers create until the SslProvider first invokes the lambda, then reuses the
            // same settings on later calls.
            val sslSettings = lazy { sslFactory.create(certificates) }
            SslProvider(
                { sslSettings.value },
                sslFactory.loggerFactory
            )
        }
        1 -> {
            SslModifierHolder(
                sslSettingsProvider = factory!!.get() as PinnedSslConfig
            )
        }
        2 -> {
            NetworkClient(
                productsProvider = factory!!.get() as WelritecFlowStateHolder
            )
        }
        3 -> {
            AnalyticsAdapter(
                analytics = factory!!.get() as LoggerHolder
            )
        }
        4 -> {
            InternalFeatures(
                internalFeatureHolder = ((factory!!.get() as InternalDependencies)
                    .lazyHolder
                    .value as InternalDependenciesHolder)
                    .featureSource
            )
        }
        5 -> {
            SettingsAdapter(
                factory = factory!!.get() as SettingsSource
            )
        }
        else -> (factory ?: throw IllegalStateException()).get()
    }
}
