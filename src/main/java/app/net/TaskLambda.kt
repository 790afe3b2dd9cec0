/*
 * Packs several unrelated deferred actions into one Function0, choosing the action by step and
 * casting receiver and argument to the types that step needs. Steps 0, 3, 6 and the fallback build
 * log strings; 1 and 2 forward a Throwable to a completion callback; 4 stores a metrics event; 5
 * finishes a job; 7 sets button text. Step 4 keeps state in the serializer: the first call
 * subscribes a bank-info chain and schedules a persisted periodic job, then sets scheduled so
 * later calls only write to the database.
 */
package app.net

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import app.bank.BankInfoCallback
import app.bank.BankInfoJsonSerializer
import app.codec.ProfileCallbackAdapter
import app.command.CommandBuilder
import app.dispatch2.SchedulerHolder
import listeners.DisposableHolder
import app.logging.describe
import app.metrics.ContextHolder
import app.metrics.DatabaseHolder
import app.metrics.MetricsException
import app.metrics.MetricsHolder
import app.metrics.ProductDto
import app.network.RequestInfo
import app.payments2.TaskDispatcher
import app.rx.RxUtils
import app.rx.TaskObservable
import app.task.CallbackDispatcher
import app.task.TaskCompletion
import com.obvator.welritec.paylibnative.ui.activity.WelritecNativeActivity
import com.obvator.welritec.paylibnative.ui.common.view.WelritecButton
import net.jalvovia.ResponseResult
import java.util.UUID
import kotlin.time.Duration.Companion.minutes
import ru.rustore.sdk.metrics.internal.presentation.SendMetricsEventJobService

class TaskLambda(
    val receiver: Any?,
    val step: Int,
    val argument: Any?
) : Function0<Any> {

    /**
     * Most branches cast without checking, so a receiver or argument of the wrong type for the
     * chosen step fails with ClassCastException.
     */
    override fun invoke(): Any = when (step) {
        0 -> {
            val info = receiver as RequestInfo
            val peer = info.describe()
            val command = CommandBuilder.build(info.method)
            val mark = info.url
            // The line reads as peer, command, URL, then the status code and reason from the
            // wrapped response.
            val response = (argument as ResponseResult).response
            "<-- [$peer] $command $mark ${response.code()} ${response.message()}"
        }
        1 -> {
            (receiver as CallbackDispatcher).onComplete(argument as Throwable)
            Unit
        }
        2 -> {
            (receiver as TaskCompletion).delegate.onComplete(argument as Throwable)
            Unit
        }
        3 -> "postInvoice($receiver, $argument)"
        4 -> {
            val serializer = receiver as BankInfoJsonSerializer
            if (!serializer.scheduled) {
                RxUtils.chain(TaskObservable(TaskDispatcher(26, serializer)), SchedulerHolder.getRunner())
                    .subscribe(DisposableHolder(
                        BankInfoCallback(serializer, 0),
                        BankInfoCallback(serializer, 1)
                    ))
                val context = (serializer.contextHolder as ContextHolder).context
                val scheduler = context.getSystemService(JobScheduler::class.java)
                val pending = scheduler.allPendingJobs
                // The same fixed id is used to look for an already pending job and to schedule a
                // new one, so repeated runs do not register duplicates.
                val jobId = 88123556
                // Schedule the periodic job only if it is not pending yet
                var found = false
                for (info in pending) {
                    if (info.id == jobId) {
                        found = true
                        break
                    }
                }
                if (!found) {
                    // 1440 minutes is one day, 86,400,000 ms; setPersisted keeps the job across
                    // reboots and requires the RECEIVE_BOOT_COMPLETED permission.
                    val jobInfo = JobInfo.Builder(
                        jobId,
                        ComponentName(context, SendMetricsEventJobService::class.java)
                    )
                        .setPeriodic((1440.minutes).inWholeMilliseconds)
                        .setPersisted(true)
                        .build()
                    scheduler.schedule(jobInfo)
                }
                // Set even when the job was already pending, so this whole block runs at most once
                // per serializer.
                serializer.scheduled = true
            }
            val holder = serializer.metricsHolder as MetricsHolder
            val product = argument as ProductDto
            val context = holder.delegate as MetricsHolder
            val uuid = UUID.randomUUID().toString()
            // The product is stored as UTF-8 JSON bytes under a fresh random uuid, which also
            // appears in the failure message.
            val bytes = ProfileCallbackAdapter.toJson(product).toByteArray(Charsets.UTF_8)
            val dbHolder = context.delegate as DatabaseHolder
            val database = dbHolder.database as Lazy<SQLiteDatabase>
            val values = ContentValues().apply {
                put("uuid", uuid)
                put("metrics_event", bytes)
            }
            // insert reports failure by returning -1 rather than throwing, so the id is captured
            // inside the transaction and checked after it.
            var rowId = 0L
            runTransaction(database) {
                rowId = database.value.insert("metrics_event_table", null, values)
            }
            if (rowId == -1L) {
                throw MetricsException("Saving error MetricsEventUuid(value=$uuid)", null)
            }
            Unit
        }
        5 -> {
            val job = receiver as SendMetricsEventJobService
            val params = argument as JobParameters
            // jobFinished is called only when c is false; its false argument asks for no
            // reschedule.
            if (!job.c) {
                job.jobFinished(params, false)
            }
            Unit
        }
        6 -> "onCreate intent: ${(receiver as WelritecNativeActivity).intent} savedInstanceState($argument)"
        7 -> WelritecButton.s(receiver as WelritecButton).setText(argument as String)
        else -> "openBankApp urlState($receiver) bankSchema($argument)"
    }
}

/**
 * Runs [action] inside a non-exclusive transaction; any failure is rethrown as [MetricsException].
 */
private inline fun runTransaction(db: Lazy<SQLiteDatabase>, action: () -> Unit) {
    // If action throws, setTransactionSuccessful is skipped, so endTransaction in finally rolls
    // the insert back before the MetricsException propagates.
    try {
        db.value.beginTransactionNonExclusive()
        action.invoke()
        db.value.setTransactionSuccessful()
    } catch (e: Throwable) {
        throw MetricsException(e)
    } finally {
        db.value.endTransaction()
    }
}
