/*
 * Adapts one target object to many callback and factory interfaces: each override casts [target]
 * to the type its use needs and forwards to it, and the methods several uses share (lookupService,
 * onComplete for a task, invoke) branch on [kind]. The uses cover service stub calls, no-backup
 * SQLite helpers, event-store maintenance transactions, a gzip JSON upload over HttpURLConnection,
 * IME content commits, reading a token from a finished task, and a remote-config refresh step. The
 * class keeps no state but the two constructor values, so pairing a kind with the wrong target
 * shows up as a ClassCastException at the first cast, not at construction.
 */
package app.payments

import ads.AdReceiver
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import androidx.appcompat.widget.AppCompatEditText
import backend.SendResponse
import backend.TransportBackend
import batches.BatchResponse
import batches.LogBatch
import app.credential.ResponseResult
import callcontext.CallContext
import calls.ServiceCall
import com.e1c.mobile.ads.google.AdvertisingManagerImpl
import com.e1c.mobile.inappbilling.google.InAppPurchaseManagerImpl
import com.google.android.gms.internal.ads.Rm
import com.google.android.gms.tasks.Task
import com.huawei.location.lite.common.util.filedownload.DownLoadFileBean
import com.vk.push.common.Logger
import com.vk.push.core.remote.config.omicron.Omicron
import com.vk.push.core.remote.config.omicron.retriever.RetrievalStatus
import com.vk.push.core.remote.config.omicron.scheduler.ScheduledExecutor
import com.vk.push.core.remote.config.omicron.segment.SegmentsProvider
import common.Empty
import common.LazyValue
import completion.CompletionListener
import core.Container
import core.MetricsBuilder
import app.scheduler.DispatchAdapter
import dispatch.DispatchRequest
import app.rx.EmitterGuard
import encoding.EncodingException
import eventstore.EventStore
import features.TertiaryModule
import framework.NoBackupOpenHelper
import holders.SharedWrapper
import inputcontent.ContentInfoWrapper
import json.JsonEncoderConfig
import json.JsonStreamEncoder
import logging.LogWriter
import logs.TransportLog
import messaging.MessageIntents
import messaging.PendingRequest
import metrics.DropReason
import metrics.MetricsReport
import modules.SecondaryModule
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.internal.Util
import okhttp3.logging.HttpLoggingInterceptor
import primary.PrimaryService
import provider.ValueProvider
import purchases.PurchasesResultListener
import readers.CursorCallback
import requests.SendRequest
import review.ReviewEvent
import reviewflow.ReviewError
import reviewflow.ReviewResultListener
import reviewflow.ReviewStates
import ru.rustore.sdk.review.errors.RuStoreReviewStartException
import runtime.EventContext
import scheduling.Uploader
import scheduling.WorkInitializer
import secondary.SecondaryService
import selectors.SelectorFunction
import sqlite.OpenHelper
import sqlite.OpenHelperConfiguration
import sqlite.OpenHelperFactory
import callbacks.OpenHelperCallback
import stubs.StubFactory
import support.Checks
import support.RegistrationRpc
import sync.CriticalSection
import tasks.TaskCompleteListener
import tasks.TaskContinuation
import tasks.TaskExecutionException
import tasks.TaskImpl
import tertiary.TertiaryService
import transport.DefaultServiceClient
import vdr.VdrFileManager
import viewcompat.ContentInfoBuilder
import viewcompat.LegacyContentInfoBuilder
import viewcompat.ViewSupport
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ScheduledFuture
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

// One object serving many callbacks; [kind] picks the behaviour where an interface is shared by several uses.
class CompositeHandler(val kind: Int, val target: Any?) : DispatchAdapter, EventListener.Factory,
    PurchasesResultListener, AdReceiver,
    ValueProvider, OpenHelperFactory, com.huawei.location.lite.common.util.filedownload.e_2,
    CriticalSection,
    HttpLoggingInterceptor.Logger, ReviewResultListener, TaskContinuation, TaskCompleteListener,
    SegmentsProvider, ScheduledExecutor.ScheduledTask,
    CompletionListener {
    /**
     * Builds a stub for the service interface picked by kind, bound to the module client's channel
     * and the request scope, then sends one call carrying the key of the request origin's context
     * and returns what send yields.
     */
    override fun lookupService(
        request: DispatchRequest,
    ): Any? {
        // Kind 0 selects PrimaryService and 23 selects SecondaryService; any other kind falls to
        // TertiaryService, so an unexpected kind fails only if the target is not a TertiaryModule.
        when (this.kind) {
            0 -> {
                val client = (this.target as ServiceModule).client
                return (StubFactory.create(
                    PrimaryService::class.java,
                    (client as DefaultServiceClient).settings.channel,
                    client,
                    request.scope,
                ) as ServiceCall)
                    .send(CallContext(request.origin.context.key))
            }
            23 -> {
                val client = (this.target as SecondaryModule).client
                return (StubFactory.create(
                    SecondaryService::class.java,
                    (client as DefaultServiceClient).settings.channel,
                    client,
                    request.scope,
                ) as ServiceCall)
                    .send(CallContext(request.origin.context.key))
            }
            else -> {
                val client = (this.target as TertiaryModule).client
                return (StubFactory.create(
                    TertiaryService::class.java,
                    (client as DefaultServiceClient).settings.channel,
                    client,
                    request.scope,
                ) as ServiceCall)
                    .send(CallContext(request.origin.context.key))
            }
        }
    }

    /**
     * Creates a helper whose database lives in the no-backup directory, using the configuration's
     * callback.
     */
    override fun open(
        configuration: OpenHelperConfiguration,
    ): OpenHelper {
        val context = this.target as Context
        val callback = configuration.callback as OpenHelperCallback
        // The name is read as nullable so that the check below rejects both a missing name and an
        // empty one before any helper is built.
        val name = configuration.name as String?
        if (name == null || name.length == 0) {
            throw IllegalArgumentException(
                "Must set a non-null database name to a configuration that uses the no backup directory.",
            )
        }
        return NoBackupOpenHelper(
            context,
            name,
            callback,
            true,
            true,
        )
    }

    /**
     * Stores the argument as the manager's loaded ad; a null argument is stored as-is and replaces
     * any earlier ad.
     */
    override fun setListener(ad: Rm?) {
        (this.target as AdvertisingManagerImpl).loadedAd = ad
    }

    /**
     * Passes the shared target listener and the call to Util.b, so every call receives its
     * listener through that one target.
     */
    override fun create(call: Call): EventListener = Util.b(
        this.target as EventListener,
        call,
    )

    /**
     * Maps a review outcome onto the emitter guard. A dismissal counts as success just like
     * completion, and any event that matches neither branch leaves the guard untouched.
     */
    override fun onReviewResult(event: ReviewEvent) {

        when (event) {
            is ReviewError, ReviewStates.UNAVAILABLE, ReviewStates.UNSUPPORTED, ReviewStates.START_FAILED -> {
                (this.target as EmitterGuard).fail(
                    RuStoreReviewStartException(
                    ),
                )
            }
            ReviewStates.COMPLETED, ReviewStates.DISMISSED -> (this.target as EmitterGuard).succeed(
                Empty.INSTANCE,
            )
        }
    }

    /**
     * The task itself is never inspected; only the kind decides the action.
     */
    override fun onComplete(
        task: Task<*>,
    ) {
        when (this.kind) {
            // Kind 18 hands the stored intent to MessageIntents, and kind 19 completes the pending
            // request with a null result.
            18 -> MessageIntents.handleIntent(this.target as Intent)
            // Any other kind cancels the scheduled future with false, so a run already in progress
            // is not interrupted.
            19 -> (this.target as PendingRequest).completion.setResult(null)
            else -> (this.target as ScheduledFuture<*>).cancel(
                false,
            )
        }
    }

    /**
     * Runs one event-store job chosen by kind: 9 reads drop counts into a report, 10 purges
     * expired events, 11 resets drop counters, and any other kind reschedules stored contexts.
     */
    override fun invoke(): Any? {
        val target1 = this.target
        when (this.kind) {
            9 -> {
                val store = target1 as EventStore
                MetricsReport.DEFAULT
                // The builder starts with null window and global values, an empty source list and
                // an empty namespace; the cursor callback below receives the builder and a fresh
                // map and fills them from each row.
                val builder = MetricsBuilder()
                builder.window = null
                builder.sources = ArrayList()
                builder.global = null
                builder.namespace = ""
                val map = HashMap<Any?, Any?>()
                val database: SQLiteDatabase = store.getDatabase()
                // The read runs inside a transaction so that every row comes from one consistent
                // state; endTransaction in finally always runs, and without
                // setTransactionSuccessful it rolls back.
                database.beginTransaction()
                return try {
                    val report = EventStore.readCursor(
                        database.rawQuery(
                            "SELECT log_source, reason, events_dropped_count FROM log_event_dropped",
                            arrayOf<String>()
                        ), CursorCallback(store, map, builder, 4)
                    )
                    database.setTransactionSuccessful()
                    report
                } finally {
                    database.endTransaction()
                }
            }
            10 -> {
                val store = target1 as EventStore
                // Example: if the clock reads 1,000,000 and maxEventAge is 600,000, the cutoff is
                // 400,000, and only events with timestamp_ms below 400,000 are counted and
                // deleted.
                val cutoff = store.clock.getTime() - store.config.maxEventAge
                val database = store.getDatabase()
                database.beginTransaction()
                try {
                    val args = arrayOf(cutoff.toString())
                    // Expired rows are counted per transport before the delete, so each
                    // transport's loss is recorded as MESSAGE_TOO_OLD. The same argument and the
                    // same transaction keep these counts equal to the rows removed.
                    val cursor =
                        database.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name", args)
                    try {
                        while (cursor.moveToNext()) {
                            val count = cursor.getInt(0)
                            val transportName = cursor.getString(1)
                            store.recordDropped(count, DropReason.MESSAGE_TOO_OLD, transportName)
                        }
                    } finally {
                        // Closing the cursor in finally frees it even if recordDropped throws, and
                        // the exception then rolls back the whole transaction.
                        cursor.close()
                    }

                    // delete returns the number of rows removed, and that count becomes the job's
                    // result.
                    val deleted = database.delete("events", "timestamp_ms < ?", args)
                    database.setTransactionSuccessful()
                    return deleted
                } finally {
                    database.endTransaction()
                }
            }
            11 -> {
                val store = (target1 as Uploader).store as EventStore
                val database = store.getDatabase()
                database.beginTransaction()
                try {
                    // Clearing the drop counters and stamping the metrics upload time share one
                    // transaction, so both commit or neither does.
                    database.compileStatement("DELETE FROM log_event_dropped").execute()
                    database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.clock.getTime())
                        .execute()
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                }
                return null
            }
            else -> {
                // Every context that the store query returns is scheduled again with arguments 1
                // and false, and an empty result schedules nothing.
                val initializer = target1 as WorkInitializer
                @Suppress("UNCHECKED_CAST")
                val contexts = (initializer.store as EventStore).runQuery(SelectorFunction(20)) as Iterable<EventContext>
                for (context in contexts) {
                    initializer.scheduler.schedule(context, 1, false)
                }

                return null
            }
        }
    }

    /**
     * Appends the returned purchases only when the response code is 0 and a list is present. The
     * native finish callback runs in every case.
     */
    override fun onTransactionResult(
        result: ResponseResult,
        list: ArrayList<*>?,
    ) {
        val manager = this.target as InAppPurchaseManagerImpl
        if (result.responseCode == 0 && list != null) {
            manager.purchases.addAll(list)
        }

        // isCurrentPurchaseInHistory is evaluated after any append above, so it sees the updated
        // purchase list.
        InAppPurchaseManagerImpl.NativeReceiptValidationFinish(manager.nativePointer, manager.isCurrentPurchaseInHistory())
    }

    /**
     * Ignores the container and always returns the same target, so every lookup yields one shared
     * instance.
     */
    override fun provide(container: Container): Any? = this.target

    /**
     * Throws instead of returning an empty map when the target's data has not been set yet.
     */
    override fun getSegments(): Map<String, String> {
        val data = (this.target as Omicron).a.b
        if (data == null) {
            throw IllegalStateException("init() must be called before any access to logic")
        }
        return data.segments
    }

    /**
     * Returns whether the file should be downloaded. With no stored version the answer is always
     * true; otherwise the server version must compare strictly greater, so an equal version
     * returns false.
     */
    override fun h(bean: DownLoadFileBean): Boolean {
        val manager = this.target as VdrFileManager
        val version = bean.fileAccessInfo.version
        if (VdrFileManager.hasStoredVersion()) {
            val storedVersion = manager.storedVersion
            LogWriter.info("VdrFileManager", "versionNumFromServer is: " + version + ", versionNumSp is: " + storedVersion)
            // Only download when the server version is newer than the stored one.
            if (version.compareTo(storedVersion) <= 0) {
                return false
            }
        }
        return true
    }

    /**
     * POSTs a gzip-compressed JSON batch and turns the outcome into a SendResponse of status code,
     * optional redirect URL and next-request delay. Failures while connecting or writing map to
     * 500 or 400. Exceptions from reading the response are not caught and reach the caller as
     * IOException.
     */
    @Throws(IOException::class)
    fun run(
        request: SendRequest,
    ): SendResponse {
        val backend = this.target as TransportBackend
        val tag = TransportLog.getTag("CctTransportBackend")
        val loggable = Log.isLoggable(tag, 4)
        val url = request.url as URL
        if (loggable) {
            Log.i(tag, String.format("Making request to: %s", url))
        }
        val connection = url.openConnection() as HttpURLConnection
        // The connect timeout is fixed at 30,000 ms, while the read timeout comes from the
        // backend.
        connection.connectTimeout = 30000
        connection.readTimeout = backend.readTimeout
        connection.doOutput = true
        // Redirects are not followed, so a 301, 302 or 307 reaches the status check below and its
        // Location is handed back to the caller.
        connection.instanceFollowRedirects = false
        connection.requestMethod = "POST"
        connection.setRequestProperty("User-Agent", "datatransport/3.1.9 android/")
        connection.setRequestProperty("Content-Encoding", "gzip")
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Accept-Encoding", "gzip")
        val apiKey = request.apiKey as String?
        if (apiKey != null) {
            connection.setRequestProperty("X-Goog-Api-Key", apiKey)
        }
        try {
            // The JSON writer is flushed inside the gzip block so that all buffered text reaches
            // the compressor before closing writes the gzip trailer and then closes the connection
            // stream.
            connection.outputStream.use { outputStream ->
                GZIPOutputStream(outputStream).use { stream ->
                    val encoderHolder = backend.encoder
                    val body = request.body as LogBatch
                    val writer = BufferedWriter(OutputStreamWriter(stream))
                    val config = encoderHolder.wrapped as JsonEncoderConfig
                    // The encoder is built from the backend's encoder configuration, including
                    // whether null values are skipped.
                    val encoder = JsonStreamEncoder(writer, config.objectEncoders, config.valueEncoders, config.fallbackEncoder, config.ignoreNullValues)
                    encoder.encode(body)
                    encoder.finish()
                    encoder.jsonWriter.flush()
                }
            }
        } catch (e: ConnectException) {
            // ConnectException and UnknownHostException are both IOExceptions, so they must be
            // caught before the general IOException handler to be reported as 500 rather than 400.
            TransportLog.error(e, "CctTransportBackend", "Couldn't open connection, returning with 500")
            return SendResponse(500, null, 0L)
        } catch (e: UnknownHostException) {
            TransportLog.error(e, "CctTransportBackend", "Couldn't open connection, returning with 500")
            return SendResponse(500, null, 0L)
        } catch (e: EncodingException) {
            TransportLog.error(e, "CctTransportBackend", "Couldn't encode request, returning with 400")
            return SendResponse(400, null, 0L)
        } catch (e: IOException) {
            TransportLog.error(e, "CctTransportBackend", "Couldn't encode request, returning with 400")
            return SendResponse(400, null, 0L)
        }

        // Reading the status code completes the request and waits for the server's reply.
        val responseCode = connection.responseCode
        val statusTag = TransportLog.getTag("CctTransportBackend")
        if (Log.isLoggable(statusTag, 4)) {
            Log.i(statusTag, String.format("Status Code: %d", responseCode))
        }
        TransportLog.debug(connection.getHeaderField("Content-Type"), "CctTransportBackend", "Content-Type: %s")
        TransportLog.debug(
            connection.getHeaderField("Content-Encoding"), "CctTransportBackend",
            "Content-Encoding: %s",
        )
        // Any status other than 301, 302 or 307 is handled here: a non-200 code returns with no
        // URL and a zero delay, and a 200 has its body parsed.
        if (responseCode != 302 && responseCode != 301 && responseCode != 307) {
            if (responseCode != 200) {
                return SendResponse(responseCode, null, 0L)
            }
            connection.inputStream.use { inputStream ->
                val stream: InputStream = if ("gzip" == connection.getHeaderField("Content-Encoding")) {
                    GZIPInputStream(inputStream)
                } else {
                    inputStream
                }
                stream.use {
                    val nextRequestMillis = BatchResponse.parse(BufferedReader(InputStreamReader(it))).nextRequestMillis
                    return SendResponse(responseCode, null, nextRequestMillis)
                }
            }
        }
        // For a redirect, the Location header becomes the URL in the response and the delay stays
        // 0.
        val headerField = connection.getHeaderField("Location")
        return SendResponse(responseCode, URL(headerField), 0L)
    }

    /**
     * Commits IME content to the target edit text and returns true only when receiveContent
     * returns null. Example: with flags 1 on API 30, permission is requested, a copy of the extras
     * gains the content info, and the legacy builder is used; with flags 0 neither step happens.
     */
    fun onContentChanged(
        content: SharedWrapper,
        flags: Int,
        bundle: Bundle?,
    ): Boolean {
        var extras = bundle
        val sdkInt = Build.VERSION.SDK_INT
        var committed = false
        // On API 25 and above with bit 1 of flags set, read permission is requested first, and a
        // failure logs a warning and returns false without committing anything.
        if (sdkInt >= 25 && (flags and 1) != 0) {
            try {
                (content.wrapped as ContentInfoWrapper).requestPermission()
            } catch (e: Exception) {
                Log.w(
                    "InputConnectionCompat",
                    "Can't insert content from IME; requestPermission() failed",
                    e,
                )
                return committed
            }

            val parcelable = (content.wrapped as ContentInfoWrapper).unwrap() as Parcelable
            // The caller's bundle is copied rather than changed, so adding the content info never
            // alters the extras the caller passed in.
            extras = if (extras == null) {
                Bundle()
            } else {
                Bundle(extras)
            }
            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable)
        }

        val info = content.wrapped as ContentInfoWrapper
        val data = ClipData(info.description, ClipData.Item(info.getContent()))
        val builder: ContentInfoBuilder
        // On API 31 and above the payload is built through SharedWrapper; older versions use the
        // legacy builder. Both get the same clip, source value 2, link and extras.
        if (sdkInt >= 31) {
            builder = SharedWrapper(data, 2)
        } else {
            val compat = LegacyContentInfoBuilder()
            builder = compat
            compat.clip = data
            compat.source = 2
        }

        builder.setLink(info.getLink())
        builder.setExtras(extras)
        val payload = builder.build()
        if (ViewSupport.receiveContent(this.target as AppCompatEditText, payload) == null) {
            committed = true
        }
        return committed
    }

    /**
     * The lazy value is read on each call, so the logger is resolved only when the first message
     * is logged.
     */
    override fun log(
        message: String,
    ) {
        ((this.target as LazyValue<*>).value as Logger).info(message)
    }

    /**
     * Reads a registration token from a finished task. Checking the state under the task's lock
     * ensures completion, cancellation, exception and result are read together.
     */
    @Throws(IOException::class)
    override fun getToken(
        task: Task<*>,
    ): Any? {
        this.target as RegistrationRpc
        val taskImpl = task as TaskImpl
        val result = synchronized(taskImpl.lock) {
            // The task must already be complete; calling this earlier fails the state check
            // instead of waiting.
            Checks.checkState("Task is not yet complete", taskImpl.complete)
            if (taskImpl.canceled) {
                throw CancellationException("Task is already canceled.")
            }
            // An IOException stored by the task is rethrown unchanged, while any other stored
            // exception is wrapped in TaskExecutionException. Cancellation is checked before both.
            if (IOException::class.java.isInstance(taskImpl.exception)) {
                throw IOException::class.java.cast(taskImpl.exception)
            }
            val exception = taskImpl.exception
            if (exception != null) {
                throw TaskExecutionException(exception)
            }
            taskImpl.result
        }
        // A null result means no reply arrived and is reported as SERVICE_NOT_AVAILABLE.
        val bundle = result as Bundle?
        if (bundle == null) {
            throw IOException("SERVICE_NOT_AVAILABLE")
        }
        // registration_id is preferred, and the value under unregistered is used only when it is
        // absent.
        var token = bundle.getString("registration_id")
        if (token == null) {
            token = bundle.getString("unregistered")
            if (token == null) {
                val error = bundle.getString("error")
                // An error of "RST" becomes INSTANCE_ID_RESET and any other error text becomes the
                // exception message. A bundle with neither token nor error is logged with a stack
                // trace and treated as SERVICE_NOT_AVAILABLE.
                if ("RST" == error) {
                    throw IOException("INSTANCE_ID_RESET")
                }
                if (error != null) {
                    throw IOException(error)
                }
                Log.w("FirebaseMessaging", "Unexpected response: " + bundle, Throwable())
                throw IOException("SERVICE_NOT_AVAILABLE")
            }
        }
        return token
    }

    /**
     * Counts the latch down whether or not an error is passed, so waiters are released on failure
     * too.
     */
    override fun onComplete(
        error: Throwable?,
    ) {
        (this.target as CountDownLatch).countDown()
    }

    /**
     * Refreshes one data entry from its retriever. Stored data for the id decides which of the
     * task's two query builders runs, and the retrieval status decides what is saved.
     */
    override fun execute(): ScheduledExecutor.TaskResult {
        val task = this.target as com.vk.push.core.remote.config.omicron.c_2
        val dependencies = task.g
        val dataStorage = dependencies.storage
        val dataId = task.d
        val data = dataStorage.getData(dataId)
        val dataQuery = when (data) {
            null -> task.a()
            else -> task.b(data)
        }
        val dataRetriever = dependencies.retriever
        val retrievalStatus = dataRetriever.retrieve(dataId, dataQuery)
        return when (retrievalStatus) {
            // On success the new data is saved to storage, set in memory and announced as a cache
            // update, and the update date is stamped after those steps.
            RetrievalStatus.SUCCESS -> {
                dataStorage.putData(dataId, dataRetriever.getData())
                task.a.set(dataRetriever.getData())
                task.c.f.onCacheUpdated(dataId)
                dependencies.updateTracker.setUpdateDate(
                    dataId,
                    dependencies.clock.getCurrentDate()
                )
                ScheduledExecutor.TaskResult.SUCCESS
            }
            // NOT_MODIFIED keeps the cached data and only refreshes the update date.
            RetrievalStatus.NOT_MODIFIED -> {
                dependencies.updateTracker.setUpdateDate(
                    dataId,
                    dependencies.clock.getCurrentDate()
                )
                ScheduledExecutor.TaskResult.SUCCESS
            }
            else -> ScheduledExecutor.TaskResult.FAIL
        }
    }
}
