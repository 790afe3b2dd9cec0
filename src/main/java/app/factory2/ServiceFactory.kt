/*
 * Supplies one of three network clients, chosen by kind, each built from the same four providers
 * resolved at call time. Kind 0 yields a NoOpClient, kind 1 an ApiClient, and any other value a
 * PurchasesNetworkClient. Every get() call builds a new client.
 */
package app.factory2

import app.clients.ApiClient
import app.codec.LoggerFactory
import app.info.InfoProvider
import app.inject.Provider2
import app.json.JsonCodec
import app.payment2.WelriTecRepository
import app.providers.HttpClientProvider
import app.purchases.PurchasesNetworkClient
import app.supply.Supplier
import app.support.ClientHelper
import app.util.MultiPurposeHelper

class ServiceFactory(
    @JvmField val networkClientProvider: Provider2,
    @JvmField val infoProvider: Provider2,
    @JvmField val jsonProvider: Provider2,
    @JvmField val extraProvider: HttpClientProvider,
    @JvmField val kind: Int
) : Supplier<Any> {

    /**
     * Each provider result is cast to the concrete type the client needs. A provider that returns
     * another type fails here with a ClassCastException, and this holds for kind 0 as well.
     */
    override fun get(): Any = when (kind) {
        0 -> {
            // All dependencies are resolved, but the client is built without them
            val networkClient = networkClientProvider.get() as WelriTecRepository
            val info = infoProvider.get() as InfoProvider
            val json = jsonProvider.get() as JsonCodec
            extraProvider.get()
            NoOpClient()
        }
        1 -> ApiClient(
            ClientHelper(),
            networkClientProvider.get() as WelriTecRepository,
            infoProvider.get() as InfoProvider,
            jsonProvider.get() as JsonCodec,
            extraProvider.get() as LoggerFactory
        )
        else -> PurchasesNetworkClient(
            MultiPurposeHelper(14),
            networkClientProvider.get() as WelriTecRepository,
            infoProvider.get() as InfoProvider,
            jsonProvider.get() as JsonCodec,
            extraProvider.get() as LoggerFactory
        )
    }
}
