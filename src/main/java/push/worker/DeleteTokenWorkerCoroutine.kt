/*
 * Runs one of three suspending jobs chosen by kind: 0 deletes a push token for a
 * DeletePushTokenIfNoHostsWorker, 1 invokes a captured suspend function, and any other value
 * initializes a PushModule. The captured object is cast to the type that kind expects, so a
 * mismatched pair fails with ClassCastException when run is called.
 */
package push.worker

import androidx.work.ListenableWorker
import app.ipc.PushLoggerHolder
import app.push2.PushInitializer
import app.push2.PushInstallerCallback
import app.push2.PushModule
import ru.rustore.sdk.pushclient.internal.work.DeletePushTokenIfNoHostsWorker

class DeleteTokenWorkerCoroutine(
    private val kind: Int,
    private val captured: Any
) {
    suspend fun run(): Any? = when (kind) {
        0 -> deletePushToken(captured as DeletePushTokenIfNoHostsWorker)
        1 -> {
            val f = captured as suspend () -> Any?
            f.invoke()
        }
        else -> initialize(captured as PushModule)
    }

    private suspend fun deletePushToken(worker: DeletePushTokenIfNoHostsWorker): ListenableWorker.Result {
            // Until a PushModule instance exists, the work is retried rather than run.
            if (PushModule.instance == null) return ListenableWorker.Result.retry()
            worker.logger.value.info("DeletePushTokenWorker start work, runAttemptCount = ${worker.runAttemptCount}")
            // From the tenth attempt on, the worker reports success so that WorkManager stops
            // rescheduling it.
            if (worker.runAttemptCount >= 10) {
                worker.logger.value.info("Max attempt count is reached, finish worker")
                return ListenableWorker.Result.success()
            }
            val pushToken = worker.inputData.getString("push_token_key")
            // A missing token cannot succeed on retry, so the worker reports failure.
            if (pushToken == null) {
                worker.logger.value.warn("Invalid input push token data")
                return ListenableWorker.Result.failure()
            }
            val result = worker.tokenExpiryUseCase.value.execute(pushToken)
            // A failed expiry call is retried, and any other outcome is success.
            return if (result.isFailure) ListenableWorker.Result.retry() else ListenableWorker.Result.success()
        }

    private suspend fun initialize(module: PushModule){
            PushModule.prepare(module)
            module.collectDeviceIdErrors.value.invoke()
            val consentChecker = module.consentChecker.value
            // prepare and the consent lookup have already run, but without a logger config the
            // start, install and bind steps never run.
            if (PushLoggerHolder.config == null) {
                throw IllegalStateException("ConfigModule.init() must be called before accessing its members")
            }
            consentChecker.checkConsent()
            module.starter.value.start()
            module.installer.value.install(
                context = module.app,
                installCallback = PushInstallerCallback(module, 7),
                initializer = PushInitializer(module, null, 0)
            )
            module.adsProvider.value.bind(module)

    }
}
