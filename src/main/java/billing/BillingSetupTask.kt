/*
 * Runs one of five billing setup steps chosen by getter, with owner and field taking different
 * roles in each step. Steps 1 and else take a Context from a g1_2 builder, open a
 * BillingConnection and store it with a config, executors and a CameraPreview in a holder object
 * (BillingHelperTask or PushService), then connect with that holder. Steps 0 and 2 take such a
 * holder and a ResponseResult. On code 0 they register one per-type holder for each of "inapp" and
 * "subs" and queue a QueryTask for it. Step 3 queries now if the connection is ready, otherwise
 * hands itself to a DeferredTask.
 */
package billing

import analytics.BillingAnalytics
import android.content.Context
import androidx.appcompat.widget.g1_2
import app.credential.ResponseResult
import app.messaging.DataHolder
import app.prerequisite.PushService
import client.BillingConnection
import com.yandex.metrica.impl.ob.i
import com.yandex.metrica.impl.ob.j_2
import helper.BillingHelperTask
import java.util.concurrent.Executor
import listener.UpdatesListener
import preview.CameraPreview
import runner.DefaultSettings
import runner.PendingPermissionRequest

/**
 * Runs one billing setup step, selected by [getter].
 */
class BillingSetupTask(
    @JvmField val owner: Any?,
    @JvmField val getter: Int,
    @JvmField val field: Any?
) : PendingPermissionRequest() {

    /**
     * Takes field before owner, and marker is ignored, so callers with that argument order reach
     * the same state as the primary constructor.
     */
    constructor(field: Any?, owner: Any?, getter: Int, marker: Boolean) : this(owner, getter, field)

    /**
     * Each branch casts owner and field to the types its step expects, so a mismatched getter and
     * argument pair fails with ClassCastException.
     */
    override fun runSafely() {
        when (getter) {
            0 -> {
                val helperTask = owner as BillingHelperTask
                val result = field as ResponseResult
                // Any response code other than 0 ends the step without registering or querying
                // anything.
                if (result.responseCode == 0) {
                    for (type in listOf("inapp", "subs")) {
                        // Each product type gets its own DefaultSettings, while the client,
                        // executors and storage are shared across both iterations.
                        val settings = DefaultSettings()
                        val client = helperTask.client as BillingConnection
                        val provider = helperTask.provider as j_2
                        val storage = helperTask.storage as CameraPreview
                        val config = helperTask.source as i
                        val worker = helperTask.worker as Executor
                        val uiExecutor = helperTask.argument as Executor
                        val billingDataProviderHolder = g1_2(
                            config,
                            worker,
                            uiExecutor,
                            client,
                            provider,
                            type,
                            storage,
                            settings
                        )
                        (storage.listeners as HashSet<Any?>).add(billingDataProviderHolder)
                        // The holder is added to storage.listeners before its query is queued, so
                        // it is registered by the time the query runs on the argument executor.
                        val queryTask = QueryTask(helperTask, type, billingDataProviderHolder, 0)
                        (helperTask.argument as Executor).execute(queryTask)
                    }
                }
            }

            1 -> {
                val builder = owner as g1_2
                val conductor = UpdatesListener()
                // A null Context throws before any connection is created.
                val activity = builder.b as Context?
                    ?: throw IllegalArgumentException("Please provide a valid Context.")
                val client = BillingConnection(activity, conductor)
                val connectedStateListener = CameraPreview(client, 5)

                val config = field as i
                val worker = builder.c as Executor
                val uiExecutor = builder.d as Executor
                // The slots are filled in the layout that step 0 reads back: source is the config,
                // worker and argument are the two executors, and provider is the builder.
                val helperTask = BillingHelperTask()
                helperTask.source = config
                helperTask.worker = worker
                helperTask.argument = uiExecutor
                helperTask.client = client
                helperTask.provider = builder
                helperTask.storage = connectedStateListener
                // Connect runs only after every slot is set, so the holder passed in is complete.
                client.connect(helperTask)
            }

            2 -> {
                val service = owner as PushService
                val payload = field as ResponseResult
                if (payload.responseCode == 0) {
                    for (item in listOf("inapp", "subs")) {
                        val config = service.config as i
                        val client = service.client as BillingConnection
                        val provider = service.provider as j_2
                        val storage = service.storage as CameraPreview
                        val holder = DataHolder(config, client, provider, item, storage)
                        ((service.storage as CameraPreview).holders as LinkedHashSet<Any?>).add(holder)
                        (service.provider as j_2).c().execute(QueryTask(item, holder, service, 4, false))
                    }
                }
            }

            3 -> {
                // Here source holds the BillingConnection and argument the type string, unlike
                // step 0 where the same slots hold a config and an executor.
                val helperTask = field as BillingHelperTask

                if ((helperTask.source as BillingConnection).isReady()) {
                    val holder = owner as DataHolder
                    (helperTask.source as BillingConnection).queryAsync(helperTask.argument as String, holder)
                } else {
                    (helperTask.worker as j_2).a().execute(DeferredTask(5, this))
                }
            }

            else -> {
                // Reached for any getter outside 0–3, negatives included.
                val builder = field as g1_2
                val billingAnalytics = BillingAnalytics(6)
                val activity = builder.b as Context?
                    ?: throw IllegalArgumentException("Please provide a valid Context.")
                val client = BillingConnection(activity, billingAnalytics)

                // Roles are swapped relative to step 1: owner is the config and field is the
                // builder.
                val config = owner as i
                val connectedStateListener = CameraPreview(client, 8)
                val service = PushService()
                service.config = config
                service.client = client
                service.provider = builder
                service.storage = connectedStateListener
                client.connect(service)
            }
        }
    }
}
