/*
 * Builds one object per call, picking the type by the caseIndex fixed at construction and passing
 * each constructor values read from the shared ServiceContainer. Instances are zero-argument
 * functions that return Any, so a caller must know which index it holds and cast the result back.
 * Indexes 1, 7 and 8 also need the container's context reference to be set.
 */
package di

import storage.ClientStore
import storage.ConfigStore
import storage.ContextHolder
import storage.StorageFactory
import config.AppInfo
import config.Environment
import data.ProductDataSource
import data.DataSource
import data.PushRepository
import data.MessageRepository
import data.SubscriptionRepository
import data.ProviderRepository
import data.ConnectionRepository
import data.ClientRepository
import data.ProductRepository
import data.LocalRepository
import data.StorageSource
import data.Transport
import data.Repository
import data.ClientCacheStorage
import data.PendingPermissionRequest
import data.Api
import data.Dispatcher
import domain.SubscribeUseCase
import domain.RegisterUseCase
import domain.CacheUseCase
import domain.MessageUseCase
import domain.ProviderUseCase
import domain.ConnectUseCase
import domain.DispatchUseCase
import domain.Mapper
import domain.ClientUseCase
import domain.Network2
import domain.ConnectionUseCase
import adapter.AppConfig
import adapter.ClientStoreAdapter
import sync.SyncUseCase
import gateway.PushGateway
import locator.ServiceLocator
import scheduling.Scheduler

/**
 * Every branch casts container values with as. That cast throws ClassCastException at runtime when
 * a stored value has another type, and the suppression covers those casts.
 */
@Suppress("UNCHECKED_CAST", "IMPLICIT_CAST_TO_ANY")
internal class DependencyProvider(
    private val container: ServiceContainer,
    private val caseIndex: Int
) : () -> Any {

    /**
     * Indexes 0 to 18 each pick a specific type. Any other value, including a negative one, falls
     * through to else and builds a ClientUseCase.
     */
    override fun invoke(): Any = when(caseIndex) {
        // Each call constructs a new instance, and nothing is cached here, so any reuse of a
        // result has to happen in the caller.
        0 -> PushGateway(container.cacheUseCase.value as CacheUseCase)
        1 -> {
            val appInfo = container.appInfo.value as AppInfo
            // requireNotNull throws IllegalArgumentException when contextRef is null or its get()
            // returns null, so this case, like 7 and 8, fails without a context.
            ProductDataSource(container.scheduler.value as Scheduler, appInfo, requireNotNull(container.contextRef?.get()))
        }
        2 -> ProductRepository(container.configStore.value as ConfigStore, container.environment.value as Environment)
        3 -> {
            val localRepository = container.localRepository.value as LocalRepository
            val transport = container.transport.value as Transport
            SubscribeUseCase(localRepository, container.pushRepository.value as PushRepository, transport)
        }
        4 -> ConnectionUseCase(container.connectionRepository.value as ConnectionRepository, container.subscriptionRepository.value as SubscriptionRepository)
        5 -> SyncUseCase(container.transport.value as Transport, container.mapper.value as Mapper, container.network2.value as Network2)
        6 -> DataSource(container.clientStore.value as ClientStore)
        // StorageSource wraps a StorageFactory built right here from the context and 0, rather
        // than one read from the container.
        7 -> StorageSource(StorageFactory(requireNotNull(container.contextRef?.get()), 0))
        8 -> ContextHolder(requireNotNull(container.contextRef?.get()))
        9 -> ClientStoreAdapter(container.clientRepository.value as ClientRepository)
        10 -> PendingPermissionRequest(container.contextHolder.value as ContextHolder)
        11 -> RegisterUseCase(container.pendingPermissionRequest.value as PendingPermissionRequest, container.providerRepository.value as ProviderRepository, container.appConfig.value as AppConfig, container.packageName.value as String)
        12 -> {
            // The repository is resolved, but the locator is built without it.
            val repository = container.repository.value as Repository
            ServiceLocator(16)
        }
        13 -> CacheUseCase(container.cache.value as ClientCacheStorage)
        14 -> MessageUseCase(container.messageRepository.value as MessageRepository)
        15 -> ProviderUseCase(container.api.value as Api, container.subscriptionRepository.value as SubscriptionRepository, container.transport.value as Transport)
        16 -> ConnectUseCase(container.pushRepository.value as PushRepository, container.productRepository.value as ProductRepository)
        17 -> DispatchUseCase(container.api.value as Api, container.transport.value as Transport, container.dispatcher.value as Dispatcher)
        18 -> Mapper(container.transport.value as Transport)
        else -> ClientUseCase(container.transport.value as Transport, container.clientRepository.value as ClientRepository)
    }
}
