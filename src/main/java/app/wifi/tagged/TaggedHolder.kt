/*
 * Bundles callbacks and accessors for many unrelated services into one class. The object they work
 * on is kept in the untyped `target` field, and the integer `kind` records which constructor made
 * the instance. Most members cast `target` to the single type they expect. A member therefore
 * works only on an instance built with a matching target; on any other instance the cast throws
 * ClassCastException. `toString`, `onActivityRecognition` and the `Int` constructor branch on
 * `kind`, so the tag chooses the behaviour there. `setFuture`, `clearPreferences` and the restore
 * check in the `Context` constructor all lock on the instance itself.
 */
package app.wifi.tagged

import accessibility.NodeInfo
import accessibility.NodeProviderApi26
import accessibility.NodeProviderBase
import atprovider.ActivityTracker
import app.credential.ResponseResult
import billing.SetupListener
import boundary.BoundaryReflection
import callbacks.HandlerCallback
import connection.ConnectionListener
import contentcompat.ContentInfoAccess
import contexts.ContextHelper
import coordinator.ChildLayoutParams
import deviceinfo.DeviceInfoHolder
import fontprovider.ProviderQuery
import futures.ResultFuture
import gmsapi.ApiException
import gmsapi.ConnectionHandler
import handlers.AsyncHandlers
import holders.AppSetClient
import holders.RefPair
import huaweisync.SyncRequest
import ipc.IpcClientFactory
import ipc.IpcClientImpl
import locationlog.LocationLog
import logutil.LogJoin
import welritec.SourceInfo
import paylibconfig.PackageConfig
import app.appset.MediaRegistry
import repository.ClientSdkModeRepository
import repository.VkpnsTopicRepository
import sdm.SupportActivity
import startup.StartupConfig
import tasks.TaskContinuation
import tasks.TaskImpl
import taskutil.TaskUtils
import textutil.TextJoin
import ucsconfig.ClientInfo
import ucsconfig.ServiceUrls
import viewcompat.ApplyInsetsListener
import viewcompat.ContentInfoSource
import R.InsetsHolder
import viewcompat.ViewHelper
import R.WindowInsetsHolder
import webkitcompat.ProviderFactory
import wificache.WifiCache
import wifiscan.WifiScanCallback
import wifiscan.WifiScanRequest
import wifiutil.WifiUtils

import android.app.Application
import android.content.ClipData
import android.content.ContentProviderClient
import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import android.util.Log
import android.util.Pair
import android.view.ContentInfo
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.e1c.mobile.inappbilling.google.InAppPurchaseManagerImpl
import com.google.android.gms.tasks.Task
import com.huawei.hms.iap.entity.InAppPurchaseData
import com.huawei.hms.iap.entity.OwnedPurchasesResult
import com.huawei.hms.location.entity.activity.ActivityRecognitionResult
import com.huawei.hms.location.entity.activity.DetectedActivity
import com.huawei.location.base.activity.callback.ARCallback
import com.huawei.wisesecurity.ucs.common.exception.UcsException
import com.huawei.wisesecurity.ucs.common.log.LogUcs
import com.huawei.wisesecurity.ucs.common.utils.StringUtil
import com.huawei.wisesecurity.ucs.credential.outer.GrsCapability
import com.vk.push.common.AppInfo
import com.vk.push.common.Logger
import com.vk.push.core.filedatastore.FileDataStore

import java.io.File
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.security.cert.Certificate
import java.security.cert.CertificateEncodingException
import java.util.WeakHashMap

import org.chromium.support_lib_boundary.DropDataContentProviderBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * `kind` is fixed at construction and tells which branch `toString`, `onActivityRecognition` and
 * the `Int` constructor take. `target` holds the object the methods cast and use; it can be null,
 * and `setFuture` replaces it.
 */
class TaggedHolder(@JvmField val kind: Int, @JvmField var target: Any?) : WifiScanCallback, ApplyInsetsListener,
    ContentInfoAccess, SetupListener, ARCallback, ProviderQuery, ServiceUrls, ClientInfo, ProviderFactory,
    SourceInfo, ConnectionListener, TaskContinuation, ContentInfoSource {
    /**
     * A static slot of the same type; nothing in this class reads or writes it.
     */
    companion object {
        @JvmField
        var sharedInstance: TaggedHolder? = null
    }

    /**
     * Tag 27, with the repository kept as the target.
     */
    constructor(clientSdkModeRepository: ClientSdkModeRepository) : this(27, clientSdkModeRepository) {
    }

    /**
     * Tag 28; `fetchTopicSubscription` casts the target back to this repository type.
     */
    constructor(vkpnsTopicRepository: VkpnsTopicRepository) : this(28, vkpnsTopicRepository) {
    }

    /**
     * Tag 11; only `owner` is stored as the target.
     */
    constructor(owner: Owner?, parent: TaggedHolder?) : this(11, owner) {
    }

    /**
     * Tag 0; only `config` is stored, and `application` is not kept.
     */
    constructor(application: Application?, config: StartupConfig?) : this(0, config) {
    }

    /**
     * Tag 14; `migrateStoredFlag` reads and writes through this store.
     */
    constructor(storage: FileDataStore) : this(14, storage) {
    }

    /**
     * The target starts as null, and `flag` does not affect the instance.
     */
    constructor(type: Int, flag: Boolean) : this(type, null) {
    }

    /**
     * Chooses the target from `type`: 26 gives a main-looper Handler, 29 gives an accessibility
     * node provider, and any other value gives a plain lock object.
     */
    constructor(type: Int) : this(type, null) {
        when (type) {
            26 -> {
                val mainLooper = Looper.getMainLooper()
                // From API 28 the asynchronous handler is built through the helper, so no
                // reflection is needed.
                target = if (Build.VERSION.SDK_INT >= 28) {
                    AsyncHandlers.createAsync(mainLooper)
                } else {
                    try {
                        // Below API 28 the `Handler(Looper, Callback, boolean)` constructor is
                        // reached by reflection; passing true requests an asynchronous handler
                        // with no callback.
                        Handler::class.java.getDeclaredConstructor(
                            Looper::class.java,
                            Handler.Callback::class.java,
                            Boolean::class.javaPrimitiveType
                        ).newInstance(mainLooper, null, true)
                    } catch (e: IllegalAccessException) {
                        Log.w(
                            "HandlerCompat",
                            "Unable to invoke Handler(Looper, Callback, boolean) constructor",
                            e
                        )
                        // If reflection cannot reach or call the constructor, the code falls back
                        // to an ordinary Handler on the main looper. Messages then keep normal
                        // synchronous ordering.
                        Handler(mainLooper)
                    } catch (e: InstantiationException) {
                        Log.w(
                            "HandlerCompat",
                            "Unable to invoke Handler(Looper, Callback, boolean) constructor",
                            e
                        )
                        Handler(mainLooper)
                    } catch (e: NoSuchMethodException) {
                        Log.w(
                            "HandlerCompat",
                            "Unable to invoke Handler(Looper, Callback, boolean) constructor",
                            e
                        )
                        Handler(mainLooper)
                    } catch (e: InvocationTargetException) {
                        // InvocationTargetException wraps whatever the constructor itself threw.
                        // Runtime exceptions and errors are rethrown unchanged, and checked causes
                        // are wrapped so they can leave the constructor.
                        val cause = e.cause
                        if (cause is RuntimeException) {
                            throw cause
                        }
                        if (cause is Error) {
                            throw cause
                        }
                        throw RuntimeException(cause)
                    }
                }
            }
            29 -> {
                // API 26 and above use the API-26 node provider class; older releases use the base
                // class. Both receive this instance.
                target = if (Build.VERSION.SDK_INT >= 26) {
                    NodeProviderApi26(this)
                } else {
                    NodeProviderBase(this)
                }
            }
            else -> {
                // For every other type the target becomes a fresh `Any`, usable as a monitor by
                // `lockTarget`.
                target = Any()
                Handler(Looper.getMainLooper(), HandlerCallback(2, this))
            }
        }
    }

    /**
     * Tag 1; the target is the named preferences file, and mode 0 opens it as private to the app.
     */
    constructor(context: Context) : this(1, context.getSharedPreferences("com.google.android.gms.appid", 0)) {
        val sharedPreferences = this.target as SharedPreferences
        // The marker file lives in the no-backup directory, which Android auto backup does not
        // restore. A missing marker next to non-empty preferences therefore means the preferences
        // arrived by restore onto a fresh install. `createNewFile` returns true only when it
        // really creates the file, so the clear runs at most once per install.
        val noBackupDir: File? = ContextHelper.getNoBackupDir(context)
        val markerFile = File(noBackupDir, "com.google.android.gms.appid-no-backup")
        if (!markerFile.exists()) {
            try {
                if (markerFile.createNewFile()) {
                    // Reads the preferences under the instance lock, the same monitor
                    // `clearPreferences` takes through `@Synchronized`.
                    val empty: Boolean = synchronized(this) {
                        sharedPreferences.all.isEmpty()
                    }
                    if (!empty) {
                        Log.i("FirebaseMessaging", "App restored, clearing state")
                        clearPreferences()
                    }
                }
            } catch (e: IOException) {
                // Level 3 is `Log.DEBUG`, so the failure is logged only when debug logging is
                // enabled for that tag. The object is still built, and the check runs again on the
                // next construction.
                if (Log.isLoggable("FirebaseMessaging", 3)) {
                    Log.d("FirebaseMessaging", "Error creating file in no backup dir: " + e.message)
                }
            }
        }
    }

    /**
     * Tag 21; acquires an unstable client for the provider behind `uri`. A null `uri` throws at
     * `!!`. If no provider matches, the target is null, which `close` and `queryProvider` both
     * allow for.
     */
    constructor(context: Context, uri: Uri?) : this(21, context.contentResolver.acquireUnstableContentProviderClient(uri!!)) {
    }

    /**
     * Tag 25; `clip`, `getClipFlags`, `getClipSource`, `getContentInfo` and `toString` read this
     * ContentInfo.
     */
    constructor(info: ContentInfo) : this(25, info) {
    }

    /**
     * Takes and at once releases the target's monitor, so it waits while another thread holds that
     * lock. A null target throws at `!!`.
     */
    fun lockTarget() {
        synchronized(this.target!!) {
        }
    }

    /**
     * Handles no result: it always returns false.
     */
    open fun onResultReceived(id: Int, action: Int, bundle: Bundle?): Boolean {
        return false
    }

    /**
     * Asks the GRS capability held as target for the service's "CDN" address, then appends a fixed
     * component path.
     */
    override fun getAlias(): String? {
        return (this.target as GrsCapability).synGetGrsUrl("com.huawei.tsms", "CDN") + "tsms/ucscomponent/ucscomponent.jws"
    }

    /**
     * Same lookup under the "ROOT" key, with the credentials path appended.
     */
    override fun getRootKey(): String? {
        return (this.target as GrsCapability).synGetGrsUrl("com.huawei.tsms", "ROOT") + "/tsms/v2/credentials"
    }

    /**
     * Reads the clip from the wrapped ContentInfo; a null target throws at `!!`.
     */
    override val clip: ClipData?
        get() {
            return (this.target as ContentInfo?)!!.clip
        }

    /**
     * Releases the provider client when one was acquired; a null target does nothing.
     */
    override fun close() {
        val client = this.target as ContentProviderClient?
        if (client != null) {
            client.release()
        }
    }

    /**
     * Only logs the failure; no scan state is changed.
     */
    override fun onWifiScanFailed() {
        LocationLog.info("OnlyWifi", "wifi scan fail, code is 10000")
    }

    /**
     * The target is the purchase manager. When its activity is gone the manager is disposed and
     * native code is not notified.
     */
    override fun onBillingSetupFinished(result: ResponseResult?) {
        val manager = target as InAppPurchaseManagerImpl
        val activity = manager.activity
        if (activity != null) {
            // Only response code 0 opens the owned-purchases preferences, named after the package
            // plus "_ownedPurchasesInfo". Native code is notified after this check whatever the
            // code.
            if (result!!.responseCode == 0) {
                manager.preferences = activity.getSharedPreferences(manager.activity.applicationContext.packageName + "_ownedPurchasesInfo", 0)
            }
            InAppPurchaseManagerImpl.NativeOnBillingSetupFinished(manager.nativePointer)
        } else {
            manager.dispose()
        }
    }

    /**
     * Taken from the shared device-info singleton rather than from the target.
     */
    override val appId: String?
        get() {
            return DeviceInfoHolder.instance.appId
        }

    override val appVersion: String?
        get() {
            return DeviceInfoHolder.instance.appVersion
        }

    /**
     * The factory's drop-data provider is passed through `castToSuppLibClass` with the boundary
     * interface class, and the result is returned as that interface.
     */
    override val dropDataProvider: DropDataContentProviderBoundaryInterface?
        get() {
            return BoundaryReflection.castToSuppLibClass(
                DropDataContentProviderBoundaryInterface::class.java,
                (target as WebViewProviderFactoryBoundaryInterface).dropDataProvider
            ) as DropDataContentProviderBoundaryInterface?
        }

    /**
     * Returns the package name from the PackageConfig held as target.
     */
    override fun getPackageName(): String? {
        val packageName: String? = (this.target as PackageConfig).packageName
        return packageName
    }

    /**
     * No region is reported.
     */
    override val region: String?
        get() {
            return null
        }

    /**
     * Fixed surface name, independent of the target.
     */
    override val surface: String?
        get() {
            return "WELRITEC_SDK"
        }

    /**
     * No user agent is reported.
     */
    override val userAgent: String?
        get() {
            return null
        }

    /**
     * Same conversion as `dropDataProvider`, applied to the factory's WebKit-to-compat converter.
     */
    override fun getWebkitToCompatConverter(): WebkitToCompatConverterBoundaryInterface? {
        return BoundaryReflection.castToSuppLibClass(
            WebkitToCompatConverterBoundaryInterface::class.java,
            (this.target as WebViewProviderFactoryBoundaryInterface).webkitToCompatConverter
        ) as WebkitToCompatConverterBoundaryInterface?
    }

    /**
     * Fixed platform name.
     */
    override val platform: String?
        get() {
            return "ANDROID"
        }

    /**
     * Fixed SDK version string.
     */
    override val sdkVersion: String?
        get() {
            return "30.0.0.19"
        }

    /**
     * Returns the factory's supported feature names unchanged; a null target throws at `!!`.
     */
    override val featureList: Array<String?>?
        get() {
            return (this.target as WebViewProviderFactoryBoundaryInterface?)!!.getSupportedFeatures()
        }

    /**
     * Continuation run on a finished app-set-ID task, which may replace the task. The original
     * task is returned when `g()` is true, when the task is canceled, or when its exception is not
     * an ApiException.
     */
    override fun recoverAppSetId(task: Task<*>): Task<*>? {
        var result: Task<*>? = task
        val client = this.target as AppSetClient
        if (!task.g() && !(task as TaskImpl).canceled) {
            val exception: Exception? = task.exception
            if (exception is ApiException) {
                val code: Int = exception.status.statusCode
                // Codes 43001, 43002, 43003 and 17 hand over to the fallback registry's
                // `requestId` task. Code 43000 becomes a failed task with an internal-error
                // message, and 15 a failed task with a timeout message. Any other code returns the
                // original task, so code 16, for example, passes through untouched.
                if (code != 43001 && code != 43002 && code != 43003 && code != 17) {
                    if (code == 43000) {
                        result = TaskUtils.forException(
                            Exception("Failed to get app set ID due to an internal error. Please try again later.")
                        )
                    } else if (code == 15) {
                        result = TaskUtils.forException(Exception("The operation to get app set ID timed out. Please try again later."))
                    }
                } else {
                    result = (client.fallback as MediaRegistry).requestId()
                }
            }
        }
        return result
    }

    override val surfaceId: String?
        get() {
            return DeviceInfoHolder.instance.surfaceId
        }

    /**
     * Works only when the insets differ from the layout's stored `m`. Repeated dispatches of equal
     * insets therefore trigger no relayout.
     */
    override fun onInsetsChanged(view: View?, insets: WindowInsetsHolder): WindowInsetsHolder {
        val layout = this.target as CoordinatorLayout
        if (layout.m != insets) {
            layout.m = insets
            val hasTopInset = insets.getTopInset() > 0
            // `n` records whether the top inset is positive.
            layout.n = hasTopInset
            // Drawing stays enabled while there is a top inset or a background. For example, top
            // inset 0 with no background sets willNotDraw to true.
            layout.setWillNotDraw(!hasTopInset && layout.background == null)
            val impl: InsetsHolder = insets.impl
            if (!impl.isConsumed()) {
                val childCount = layout.childCount
                for (index in 0 until childCount) {
                    val child = layout.getChildAt(index)
                    val viewMap: WeakHashMap<*, *> = ViewHelper.registry
                    if (child.fitsSystemWindows && (child.layoutParams as ChildLayoutParams).behavior != null && impl.isConsumed()
                    ) {
                        break
                    }
                }
            }
            // Relayout is requested only on the changed-insets path.
            layout.requestLayout()
        }
        return insets
    }

    /**
     * Tag 10 updates a SupportActivity; every other tag feeds the ActivityTracker state machine.
     */
    override fun onActivityRecognition(result: ActivityRecognitionResult?) {
        when (kind) {
            10 -> {
                LocationLog.info("SDMSupportManager", "onActivityRecognition")
                // Takes the first probable activity. If the resulting type is 2 and a second entry
                // exists, the second entry's type replaces it.
                if (result != null && result.probableActivities != null && result.probableActivities.size > 0) {
                    val activity: DetectedActivity? = result.probableActivities[0]
                    val support = target as SupportActivity
                    if (activity != null) {
                        support.activityType = activity.type
                    }
                    if (support.activityType == 2 && result.probableActivities.size > 1) {
                        val nextActivity: DetectedActivity? = result.probableActivities[1]
                        if (activity != null) {
                            support.activityType = nextActivity!!.type
                        }
                    }
                }
            }
            else -> {
                // A null result throws at `!!`; a result with a null list only logs a warning.
                val probableActivities = result!!.probableActivities
                val tracker = target as ActivityTracker
                if (probableActivities == null) {
                    LocationLog.warn("ATProvider", "detectedActivities is null.")
                } else {
                    // Pick the most confident activity, ignoring type 2.
                    var bestType = -1
                    // Ties keep the earlier entry because the comparison is strict. For example,
                    // [(2,90),(3,60),(1,60)] gives type 3 with confidence 60. An empty list, or
                    // one with only type 2, leaves bestType at -1.
                    var bestConfidence = -1
                    for (index in 0 until probableActivities.size) {
                        if (probableActivities[index].type != 2 && probableActivities[index].confidence > bestConfidence) {
                            bestType = probableActivities[index].type
                            bestConfidence = probableActivities[index].confidence
                        }
                    }
                    LogJoin.logWithValue(
                        TextJoin.wrapValue(bestType, " GET NEW RESULT : ", " currentStatus is : "),
                        tracker.currentStatus,
                        "ATProvider"
                    )
                    // `latestType` always holds this round's pick, and the candidate logic below
                    // reads it.
                    tracker.latestType = bestType
                    val current = tracker.currentStatus
                    // Status -2 means no result yet, so the first pick is adopted at once and
                    // reported with code 1.
                    if (current == -2) {
                        tracker.currentStatus = bestType
                        tracker.notifyStatus(bestType, 1)
                    } else if (bestType == current) {
                        // Short-circuiting means `stableCount` grows only while a change is in
                        // progress. Ten consecutive matches with the current status cancel the
                        // change and clear all counters.
                        if (tracker.changing != 0 && ++tracker.stableCount >= 10) {
                            tracker.changing = 0
                            tracker.changeCount = 0
                            tracker.candidateCount = 0
                            tracker.stableCount = 0
                        }
                    } else {
                        val changeCount = ++tracker.changeCount
                        tracker.changing = 1
                        val candidate = tracker.candidateType
                        if (candidate != -2 && candidate != -1) {
                            // The `== 10` test fires once per change run: on the tenth differing
                            // result the old status is reported with code 2 and the status drops
                            // to -1.
                            if (changeCount == 10 && current != -1) {
                                tracker.notifyStatus(current, 2)
                                tracker.currentStatus = -1
                            }
                            val latest = tracker.latestType
                            // The same pick as the candidate raises its count; a different pick
                            // replaces the candidate with a count of 1.
                            if (latest == tracker.candidateType) {
                                tracker.candidateCount++
                            } else {
                                tracker.candidateType = latest
                                tracker.candidateCount = 1
                            }
                            // A candidate seen ten times becomes the current status.
                            if (tracker.candidateCount >= 10) {
                                tracker.changing = 0
                                tracker.changeCount = 0
                                tracker.candidateCount = 0
                                tracker.stableCount = 0
                                // With cleared counters, current 3, and eleven results of type 1:
                                // result 1 sets the candidate. Results 2–11 raise candidateCount
                                // from 1 to 10. Result 10 reports (3,2), and result 11 makes 1
                                // current and reports (1,1).
                                tracker.currentStatus = tracker.candidateType
                                val newStatus = tracker.currentStatus
                                tracker.candidateType = -1
                                tracker.notifyStatus(newStatus, 1)
                            }
                        } else {
                            tracker.candidateType = bestType
                        }
                    }
                }
            }
        }
    }

    /**
     * Forwards to the connection handler held as target.
     */
    override fun onConnected() {
        (this.target as ConnectionHandler).onConnected()
    }

    /**
     * Forwards the suspension cause unchanged.
     */
    override fun onConnectionSuspended(cause: Int) {
        (this.target as ConnectionHandler).onConnectionSuspended(cause)
    }

    /**
     * The pair holds a one-element counter of pending sync calls and the purchase manager. Each
     * failure decrements it, and the call that brings it to zero reports completion to native code
     * with null.
     */
    override fun onFailure(exception: Exception?) {
        val pair = target as RefPair
        val pending = pair.first as IntArray
        pending[0]--
        if (pending[0] == 0) {
            com.e1c.mobile.inappbilling.huawei.InAppPurchaseManagerImpl.NativeOnSyncPurchasesFinished(
                (pair.second as com.e1c.mobile.inappbilling.huawei.InAppPurchaseManagerImpl).nativePointer,
                null
            )
        }
    }

    /**
     * Both lists are read by the same index, so signature i belongs to purchase i. A null result
     * throws at `!!`.
     */
    override fun onSuccess(o: Any?) {
        val result = o as OwnedPurchasesResult?
        val inAppPurchaseDataList = result!!.inAppPurchaseDataList
        val inAppSignature = result.inAppSignature
        val size = inAppPurchaseDataList.size
        val request = target as SyncRequest
        val editor = request.manager.preferences.edit()
        for (index in 0 until size) {
            val purchaseJson: String? = inAppPurchaseDataList.get(index)
            val purchaseData: InAppPurchaseData = com.e1c.mobile.inappbilling.huawei.InAppPurchaseManagerImpl.parsePurchaseData(purchaseJson)
            // Only purchases with state 0 are stored. The key is the product ID and the value is
            // the raw JSON followed directly by its signature, so a later purchase of the same
            // product overwrites the entry.
            if (purchaseData.purchaseState == 0) {
                val signature: String = inAppSignature.get(index)
                editor.putString(purchaseData.productId, purchaseJson + signature)
            }
        }
        // `commit` writes synchronously, so the stored purchases are on disk before native code is
        // told the sync finished.
        editor.commit()
        com.e1c.mobile.inappbilling.huawei.InAppPurchaseManagerImpl.NativeOnSyncPurchasesFinished(request.manager.nativePointer, null)
    }

    /**
     * Flags of the wrapped ContentInfo.
     */
    override fun getClipFlags(): Int {
        return (target as ContentInfo).getFlags()
    }

    /**
     * Returns the wrapped ContentInfo itself.
     */
    override fun getContentInfo(): ContentInfo? {
        return target as ContentInfo?
    }

    /**
     * Source of the wrapped ContentInfo.
     */
    override fun getClipSource(): Int {
        return (target as ContentInfo).getSource()
    }

    /**
     * GRS "ROOT" address for the analytics service, returned with nothing appended.
     */
    override fun getSalt(): String? {
        return (this.target as GrsCapability).synGetGrsUrl("com.huawei.cloud.hianalytics.v2", "ROOT")
    }

    /**
     * Reads the stored value and always writes a replacement with `kind` false. It returns true
     * only when the old value existed with `kind` true and the write reported true. An empty store
     * returns false but is still written.
     */
    suspend fun migrateStoredFlag(): Boolean {
        val stored = (target as FileDataStore).read() as IceServer?
        val wasSet = if (stored != null) stored.kind else false
        val store = target as FileDataStore
        val booleanValue: Boolean = store.write(IceServer(false)) as Boolean
        return java.lang.Boolean.valueOf(wasSet && booleanValue)
    }

    /**
     * Tag 8 builds a JWS header from a certificate chain, tag 25 describes the wrapped
     * ContentInfo, and other tags use the default.
     */
    override fun toString(): String {
        return when (kind) {
            8 -> {
                val certificates = target as Array<Certificate>
                // Builds the base64url JWS header with up to three certificates of the chain.
                val error: Throwable = try {
                    val header = JSONObject()
                    val chain = JSONArray()
                    header.put("alg", "PS256")
                    header.put("cty", "AndroidKS")
                    // Up to three certificates go into x5c. A chain of five yields three entries,
                    // and a chain of two yields two.
                    val length = certificates.size
                    var count = 3
                    if (length <= 3) {
                        count = certificates.size
                    }
                    for (index in 0 until count) {
                        chain.put(StringUtil.base64EncodeToString(certificates[index].encoded, 2))
                    }
                    header.put("x5c", chain)
                    val keyInfo = JSONObject()
                    // The key ID is the encoded JSON object {"len":32}.
                    keyInfo.put("len", 32)
                    val keyInfoJson = keyInfo.toString()
                    val charset: Charset = StandardCharsets.UTF_8
                    header.put("kid", StringUtil.base64EncodeToString(keyInfoJson.toByteArray(charset), 10))
                    // A successful build returns from `toString` here, inside the try.
                    return StringUtil.base64EncodeToString(header.toString().toByteArray(charset), 10)
                } catch (e: JSONException) {
                    e
                } catch (e: UcsException) {
                    e
                } catch (e: CertificateEncodingException) {
                    e
                }
                // JSON, encoding or certificate errors are logged with their message through the
                // `{0}` placeholder, and an empty header string is returned.
                LogUcs.e("CredentialJws", "generate TAHeader exception: {0}", error.message)
                ""
            }
            // Wraps the platform ContentInfo's own string form.
            25 -> "ContentInfoCompat{" + (target as ContentInfo) + "}"
            else -> super.toString()
        }
    }

    /**
     * A null list throws at `!!`; an empty list falls through to the final warning.
     */
    override fun onWifiScanResults(list: MutableList<*>?) {
        if (!list!!.isEmpty()) {
            val request = target as WifiScanRequest
            // The filter returns a pair of scan time and kept results. An empty kept list logs a
            // warning and leaves the cache and request untouched.
            val pair: Pair<*, *> = WifiUtils.filterScanResults(list)
            if ((pair.second as List<*>).size < 1) {
                LocationLog.warn("OnlyWifi", "handlerWifiScanFail, filterResult is empty")
                return
            } else if (!WifiUtils.isSameResults(pair.second as List<*>, WifiCache.getInstance().scanResults)) {
                val cache = WifiCache.getInstance()
                cache.scanTime = pair.first as Long?
                cache.scanResults = pair.second as List<*>?
                request.scanPending = false
                request.listener.onScanUpdated()
                return
            } else {
                LocationLog.warn("OnlyWifi", "The Wi-Fi scanning result is the same as that in the cache.")
                return
            }
        }
        LocationLog.warn("OnlyWifi", "scan wifi success, scanResultList is empty")
    }

    /**
     * A missing client returns null. Otherwise the selection "query = ?" binds `selectionArgs`,
     * with no sort order or cancellation signal.
     */
    override fun queryProvider(uri: Uri, projection: Array<String?>, selectionArgs: Array<String?>): Cursor? {
        val client = target as ContentProviderClient? ?: return null
        return try {
            client.query(uri, projection, "query = ?", selectionArgs, null, null)
        } catch (e: RemoteException) {
            Log.w("FontsProvider", "Unable to query the content provider", e)
            null
        }
    }

    /**
     * Builds a new IPC client on every call, using the factory's context and logger and a
     * one-element host list, and returns that client's request result.
     */
    suspend fun createDeviceInfo(host: AppInfo): Result<Any?> {
        val factory = target as IpcClientFactory
        val list: List<AppInfo> = listOf(host)
        val context: Context = factory.context
        val logger: Logger = factory.logger
        val client = IpcClientImpl(context, list, logger)
        return client.request()
    }

    /**
     * Passes the token straight to the topic repository held as target.
     */
    suspend fun fetchTopicSubscription(DeviceToken: String?): Result<Any?> {
        return (target as VkpnsTopicRepository).fetchTopic(DeviceToken)
    }

    /**
     * Replaces the target under the instance lock; every later call that casts the target then
     * sees the future.
     */
    @Synchronized
    fun setFuture(future: ResultFuture?) {
        target = future
    }

    /**
     * Clears every key, using a synchronous commit, under the same instance lock as the restore
     * check.
     */
    @Synchronized
    fun clearPreferences() {
        (this.target as SharedPreferences).edit().clear().commit()
    }

    /**
     * Always null.
     */
    fun getSlot(id: Int): NodeInfo? {
        return null
    }

    /**
     * Always null, whatever the ID.
     */
    fun getSlotOrNull(id: Int): NodeInfo? {
        return null
    }
}
