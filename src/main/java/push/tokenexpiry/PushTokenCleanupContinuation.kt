/*
 * Runs one of six suspend tasks chosen by caseIndex, and each task casts the untyped owner to the
 * holder type it needs. Case 0 reads the stored push token and the TTL feature value and may
 * enqueue a unique, delayed WorkManager job to delete the token. Case 1 sends the initialized
 * tracked packages to a channel. Cases 2 and 3 pass savedArg to an image download or a record
 * write. Case 4 turns a mode check into CheckSuccess or CheckFailure. Any other index refreshes
 * client data and schedules a follow-up continuation. The owner must match the chosen case, or the
 * cast throws.
 */
package push.tokenexpiry

import android.os.Build
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.vk.push.core.feature.pushTokenTtlWithoutHostMinutes
import com.vk.push.core.utils.hideSensitive
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import push.analytics.AnalyticsEvent
import push.analytics.ClientsUpdate
import push.bank.BankInfoHolder
import push.bank.model.CheckFailure
import push.bank.model.CheckSuccess
import push.client.PushClientImpl
import push.client.TaskRunMode
import push.clients.InitializedClientsFlowParams
import push.config.ConfigModule
import push.hosts.HostPackageCheck
import push.image.ImageDownloaderHolder
import push.master.MasterUpdateContinuation
import push.storage.RemoteRecord
import push.token.Dependencies
import ru.rustore.sdk.pushclient.internal.work.DeletePushTokenIfNoHostsWorker

internal class PushTokenCleanupContinuation(
    owner: Any,
    private var caseIndex: Int,
    private var savedArg: Any? = null,
) {

    private val owner: Any = owner

    /**
     * Any index outside 0..4, such as -1 or 7, falls through to checkClientUpdate.
     */
    suspend operator fun invoke(scope: CoroutineScope): Any? = when (caseIndex) {
        0 -> deletePushTokenIfNoHosts()
        1 -> collectInitializedClients(scope)
        2 -> downloadImage()
        3 -> writeRecord()
        4 -> checkBankInfo()
        else -> checkClientUpdate()
    }

    private suspend fun deletePushTokenIfNoHosts(): Any? {
        val deleteExpiredPushTokenUseCase = owner as DeleteExpiredPushTokenUseCase
        val pushToken = deleteExpiredPushTokenUseCase.tokenRepository.pushToken().value
        // An empty token means there is nothing to delete, so the method returns before it reads
        // the TTL.
        if (pushToken.isEmpty()) {
            return Unit
        }
        val ttl = deleteExpiredPushTokenUseCase.featureManager
            .getFeatureValue(pushTokenTtlWithoutHostMinutes)
        // A TTL of 0 disables scheduling; a TTL of 60 delays the worker by 60 minutes.
        if (ttl != 0) {
            deletePushTokenIfNoHosts(pushToken, ttl.toLong())
            deleteExpiredPushTokenUseCase.logger.info(
                "If the host app does not install then push token ${pushToken.hideSensitive()} will be deleted"
            )
        }
        return Unit
    }

    // Schedules a one-off worker that deletes the token after the given delay
    private fun deletePushTokenIfNoHosts(pushToken: String, ttlMinutes: Long) {
        // Returns without enqueueing anything when no client instance exists.
        if (PushClientImpl.instance == null) {
            return
        }
        val context = ConfigModule.vkpnsPushConfig.application.applicationContext
        val workManager = WorkManager.getInstance(context)
        // Hands the token to the worker under the push_token_key key.
        val inputData = Data.Builder()
            .putString("push_token_key", pushToken)
            .build()
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        val request = OneTimeWorkRequest.Builder(DeletePushTokenIfNoHostsWorker::class.java)
            .setInputData(inputData)
            .setConstraints(constraints)
            .setInitialDelay(ttlMinutes, TimeUnit.MINUTES)
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30000L, TimeUnit.MILLISECONDS)
            .build()
        // REPLACE cancels any pending job with this name, so each call restarts the delay and
        // carries the newest token.
        workManager.enqueueUniqueWork("VKPNS_DeletePushTokenWorker", ExistingWorkPolicy.REPLACE, request)
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun collectInitializedClients(scope: CoroutineScope): Any? {
        val initializedClientsFlowParams = owner as InitializedClientsFlowParams
        val tracker = initializedClientsFlowParams.tracker
        val isEnabled = tracker.check()
        // Returns early when the tracker check fails or the update was already sent.
        if (!isEnabled) {
            return Unit
        }
        if (tracker.isAlreadySent()) {
            return Unit
        }
        val packages: List<String> = tracker.packages()
        // On API 30 and later, the registry's list filters the packages. Older versions check each
        // package concurrently in the given scope and keep those paired with true. awaitAll keeps
        // the tracker's order.
        val initializedPackages = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val installed = initializedClientsFlowParams.clientsRegistry.getInitializedClientPackages()
            packages.filter(installed::contains)
        } else {
            // Each result pairs a package name with whether it passed the check
            packages
                .map { packageName ->
                    scope.async {
                        HostPackageCheck(packageName, initializedClientsFlowParams)(this) as Pair<String, Boolean>
                    }
                }
                .awaitAll()
                .filter { it.second }
                .map { it.first }
        }
        // finish runs only after send returns, so a send that throws leaves the tracker
        // unfinished.
        initializedClientsFlowParams.channel.send(ClientsUpdate(initializedPackages))
        tracker.finish()
        return Unit
    }

    private suspend fun downloadImage(): Any? {
        val imageDownloaderHolder = owner as ImageDownloaderHolder
        // The download result is returned unchanged to the caller.
        return imageDownloaderHolder.imageDownloader.download(savedArg as String)
    }

    private suspend fun writeRecord(): Any? {
        val dependencies = owner as Dependencies
        // Returns whatever the store's write returns for the wrapped string.
        return dependencies.tokenStorage.store.write(RemoteRecord(savedArg as String))
    }

    private suspend fun checkBankInfo(): Any? {
        val bankInfoHolder = owner as BankInfoHolder
        return runCatching {
            // Ordinal 0 reads the bank info and requires a non-blank payToken. Ordinal 1 passes
            // without reading. Any other ordinal throws. Every exception becomes CheckFailure.
            when (bankInfoHolder.modeProvider.getMode().ordinal) {
                0 -> {
                    val bankInfo = bankInfoHolder.source.read(bankInfoHolder.token, true)
                    check(bankInfo.payToken.isNotBlank())
                }
                1 -> Unit
                else -> throw NoWhenBranchMatchedException()
            }
            CheckSuccess
        }.getOrElse { CheckFailure(it) }
    }

    private suspend fun checkClientUpdate(): Any? {
        val client = owner as PushClientImpl
        // The app info is captured before refresh and passed to the follow-up continuation below.
        val appInfo = client.clients.getAppInfo()
        client.clients.refresh()
        client.analytics.send(AnalyticsEvent("vkcm_sdk_client_update_master"))
        val masterUpdateUseCase = client.masterUpdateUseCase
        val dataSource = masterUpdateUseCase.repository.dataSource
        // coroutineScope waits for the master update and any children it starts before the
        // follow-up task is scheduled.
        coroutineScope {
            MasterUpdateContinuation(dataSource, true)(this)
        }
        // Schedules ClientUpdateContinuation with index 1 in DEFAULT mode.
        client.taskRunner.run(
            client.context,
            TaskRunMode.DEFAULT,
            ClientUpdateContinuation(appInfo, client, 1)
        )
        return Unit
    }
}
