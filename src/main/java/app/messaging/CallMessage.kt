/*
 * One class plays several unrelated roles, picked by the kind each constructor records: an LZMA
 * match-length decoder, a lazily built view model holder, a topic queue saved as a comma-joined
 * string in SharedPreferences, a font request description, a transport event uploader, a location
 * key decryptor and two Play Billing listeners. All roles share five untyped slots, primary
 * through queue, and each method casts them to the types its matching constructor stored, so a
 * method only works on an instance built by that constructor. The queue role is created through
 * loadQueue, and loadQueue, peekTopic and removeItem all lock the same deque. For the decoder
 * role, clearTables gives the probability tables their values and computeLength then reads them.
 */
package app.messaging

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import com.google.android.gms.internal.ads.Dc_2
import com.google.android.gms.internal.ads.a4_2
import android.os.Bundle
import androidx.lifecycle.W_2
import androidx.lifecycle.X_2
import androidx.lifecycle.a0_2
import androidx.lifecycle.c0
import billing.PlayBillingClient
import billing.PurchaseHistoryListener
import billing.PurchasesResultListener
import billinginfo.BillingInfoCallback
import callbacks.ScheduleCallback
import com.yandex.metrica.impl.ob.j_2
import common.ClassMapping
import common.WorkKeyStore
import connection.BillingLibraryConnectionHolder
import crypto.AesCipher
import events.PendingEventBuilder
import extras.CreationExtrasDefaults
import factories.FactoryProducer
import jobs.ScheduleJob
import keys.RootKeyUtil
import lazyinit.LazyValue
import logging.Logger
import lzma.LzmaDecoder
import producers.StoreProducer
import rangecoder.RangeDecoder
import responses.BillingResponse
import work.internal.TaskRunnable
import runtime.BackendContext
import runtime.EncodedData
import runtime.RuntimeComponents
import scheduling.WorkScheduler
import support.ComponentBuilder
import tasks.BillingResponseTask
import transport.EventPriority
import transport.PayloadEncoding
import transport.PayloadTransformer
import transport.TransportEvent
import java.io.IOException
import java.util.ArrayDeque
import java.util.HashMap
import java.util.concurrent.ScheduledThreadPoolExecutor

class CallMessage : LazyValue, PurchasesResultListener, PurchaseHistoryListener {
    // Selects the role this instance plays; each constructor sets its own value.
    val kind: Int
    /**
     * The slot types change with kind, and each method casts them to what its own constructor
     * stored, so calling a method on an instance of another kind fails at the cast.
     */
    var primary: Any? = null
    var secondary: Any? = null
    var tertiary: Any? = null
    var separator: Any? = null
    var queue: Any? = null

    /**
     * Kind 8 leaves all five slots null.
     */
    constructor() {
        this.kind = 8
    }

    /**
     * Kind 3 lays out the length-coder probabilities: two choice bits in secondary, sixteen
     * 8-entry low coders in tertiary, sixteen 8-entry mid coders in separator, and one 256-entry
     * high coder in queue. The arrays stay zero-filled until clearTables runs.
     */
    constructor(decoder: LzmaDecoder) {
        this.kind = 3
        this.primary = decoder
        this.secondary = ShortArray(2)
        this.tertiary = Array(16) { ShortArray(8) }
        this.separator = Array(16) { ShortArray(8) }
        this.queue = ShortArray(256)
    }

    /**
     * Stores the slots unchanged under a kind the caller picks; scheduleUpload casts them to
     * BackendContext, String, PayloadEncoding, PayloadTransformer and RuntimeComponents.
     */
    constructor(secondary: Any?, tertiary: Any?, separator: Any?, queue: Any?, primary: Any?, kind: Int) {
        this.kind = kind
        this.secondary = secondary
        this.tertiary = tertiary
        this.separator = separator
        this.queue = queue
        this.primary = primary
    }

    /**
     * Kind 6 keeps utilsProvider in separator, which is the slot onPurchaseHistoryResponse reads.
     */
    constructor(
        config: com.yandex.metrica.impl.ob.i,
        billingClient: PlayBillingClient,
        utilsProvider: j_2,
        type: String,
        billingLibraryConnectionHolder: BillingLibraryConnectionHolder
    ) {
        this.kind = 6
        this.secondary = config
        this.tertiary = billingClient
        this.separator = utilsProvider
        this.queue = type
        this.primary = billingLibraryConnectionHolder
    }

    /**
     * Kind 7 keeps utilsProvider in secondary, which is the slot onPurchasesUpdated reads.
     */
    constructor(
        type: String,
        utilsProvider: j_2,
        infoCallback: BillingInfoCallback?,
        purchaseHistoryRecords: ArrayList<*>,
        skuDetails: ArrayList<*>,
        billingLibraryConnectionHolder: BillingLibraryConnectionHolder
    ) {
        this.kind = 7
        this.secondary = utilsProvider
        this.tertiary = infoCallback
        this.separator = purchaseHistoryRecords
        this.queue = skuDetails
        this.primary = billingLibraryConnectionHolder
    }

    constructor(certificates: List<*>, providerAuthority: String, providerPackage: String, query: String?) {
        this.kind = 1
        this.secondary = providerAuthority
        this.tertiary = providerPackage
        this.separator = query
        this.queue = certificates
        // Joins the three strings with hyphens, so authority "a", package "b" and a null query
        // give "a-b-null".
        this.primary = "$providerAuthority-$providerPackage-$query"
    }

    /**
     * Kind 5 keeps items in a deque that is saved under the preference key in tertiary, joined by
     * the separator; primary holds the executor that removeItem posts to.
     */
    constructor(preferences: SharedPreferences, queue: ScheduledThreadPoolExecutor) {
        this.kind = 5
        this.queue = ArrayDeque<String>()
        this.secondary = preferences
        this.tertiary = "topic_operation_queue"
        this.separator = ","
        this.primary = queue
    }

    // Creates the view model on first access and caches it.
    override val value: Any
        get() {
            // A non-null primary is the cached model, so the producers run only on the first call.
            var viewModel = primary as W_2?
            if (viewModel == null) {
                val factory = (separator as FactoryProducer).invoke() as a0_2
                val store = (tertiary as StoreProducer).invoke() as c0
                viewModel = ComponentBuilder(store, factory, CreationExtrasDefaults.EMPTY)
                    .getViewModel(ClassMapping.javaClassOf(secondary as kotlin.jvm.internal.e_2))
                primary = viewModel
            }
            return viewModel!!
        }

    // Decodes a match length from the choice bits and the low, mid or high coder.
    @Throws(IOException::class)
    fun computeLength(i: Int): Int {
        // A first choice bit of 0 selects the low coder for position state i, with offset 2.
        // Otherwise a second choice bit of 0 selects the mid coder, with offset 10. Anything else
        // uses the shared high coder, with offset 18. For example, a mid-coder result of 5 returns
        // 15. Since i indexes 16 per-state coders, it must be 0 to 15.
        val decoder = primary as LzmaDecoder
        if (decoder.rangeDecoder.decodeBit(secondary as ShortArray, 0) == 0) {
            return decoder.rangeDecoder.decodeBitTree((tertiary as Array<ShortArray>)[i]) + 2
        } else if (decoder.rangeDecoder.decodeBit(secondary as ShortArray, 1) == 0) {
            return decoder.rangeDecoder.decodeBitTree((separator as Array<ShortArray>)[i]) + 10
        } else {
            return decoder.rangeDecoder.decodeBitTree(queue as ShortArray) + 18
        }
    }

    fun peekTopic(): String? {
        // Takes the same lock as removeItem and loadQueue, and returns the head without removing
        // it, or null when the queue is empty.
        synchronized(queue as ArrayDeque<String>) {
            return (queue as ArrayDeque<String>).peek()
        }
    }

    fun removeItem(o: Any?): Boolean {
        synchronized(queue as ArrayDeque<Any?>) {
            val contains = (queue as ArrayDeque<Any?>).remove(o)
            // Only a successful removal submits TaskRunnable(13, this) to the executor in primary;
            // removing an absent item returns false and schedules nothing.
            if (contains) {
                val taskRunnable = TaskRunnable(13, this)
                (primary as ScheduledThreadPoolExecutor).execute(taskRunnable)
            }
            return contains
        }
    }

    fun clearTables() {
        // Hands every length-coder table to RangeDecoder.initBitModels, including all 16 low and
        // 16 mid coders, because computeLength decodes from these tables.
        RangeDecoder.initBitModels(secondary as ShortArray)
        for (i in (tertiary as Array<ShortArray>).indices) RangeDecoder.initBitModels((tertiary as Array<ShortArray>)[i])
        for (i in (tertiary as Array<ShortArray>).indices)
            RangeDecoder.initBitModels((separator as Array<ShortArray>)[i])
        RangeDecoder.initBitModels(queue as ShortArray)
    }

    fun scheduleUpload(u: TransportEvent) {
        val rootKey = ScheduleCallback(18)
        val i = secondary as BackendContext
        val topic = tertiary as String
        val encoder = queue as PayloadTransformer
        val transformer = separator as PayloadEncoding
        val backend = primary as RuntimeComponents
        // The new context keeps the stored backend name and extras, but it uses DEFAULT priority
        // whatever the stored context had.
        val priority = EventPriority.DEFAULT
        val builder = BackendContext.builder()
        builder.setBackendName(i.backendName)
        builder.priority = priority
        builder.extras = i.extras
        val context = builder.build()
        val builder1 = PendingEventBuilder()
        builder1.metadata = HashMap()
        // Event time and uptime both come from the clocks of the RuntimeComponents held in
        // primary.
        builder1.eventMillis = backend.eventClock.now()
        builder1.uptimeMillis = backend.uptimeClock.now()
        builder1.transportName = topic
        // The transformer's result is cast to ByteArray, so if it returns anything else the call
        // throws.
        builder1.encodedData = EncodedData(transformer, encoder.apply(u.payload) as ByteArray)
        builder1.code = null
        // The built event and context go as a ScheduleJob to the executor of the components'
        // WorkScheduler instead of being scheduled inline.
        val transportContext = builder1.build()
        (backend.scheduler as WorkScheduler).executor.execute(ScheduleJob((backend.scheduler as WorkScheduler), context, rootKey, transportContext))
    }

    fun getLocationKey(): String {
        val message: String
        // Both failure paths, a null RootKeyUtil or an empty LocationJarvis work key, log under
        // the tag RootKey and return an empty string.
        if ((primary as RootKeyUtil?) == null) {
            message = "rootKeyUtil is null"
        } else {
            if (!(queue as WorkKeyStore).getKey("LocationJarvis").isEmpty()) {
                // The root key is cloned, so AesCipher.decrypt receives a copy and not
                // RootKeyUtil's own array.
                return AesCipher.decrypt((queue as WorkKeyStore).getKey("LocationJarvis"), (primary as RootKeyUtil).rootKey.clone())
            }
            message = "workKey is null"
        }
        Logger.log("RootKey", message)
        return ""
    }

    override fun toString(): String {
        // Only kind 1 gets the custom text; every other kind falls back to Object.toString.
        if (kind != 1) {
            return super.toString()
        }

        var sb = StringBuilder()
        sb.append("FontRequest {")
                .append("mProviderAuthority: " + (secondary as String?))
                .append(", mProviderPackage: " + (tertiary as String?))
                .append(", mQuery: " + (separator as String?))
                .append(", mCertificates:")
        var i = 0
        // queue holds certificate sets, and each set prints in brackets with every entry quoted
        // and Base64-encoded using flag 0, the DEFAULT mode.
        while (i < (queue as List<List<ByteArray>>).size) {
            sb.append(" [")
            var set = (queue as List<List<ByteArray>>).get(i)
            var j = 0

            while (j < set.size) {
                sb.append(" \"")
                sb.append(Base64.encodeToString(set.get(j), 0))
                sb.append("\"")
                j++
            }
            sb.append(" ]")
            i++
        }
        sb.append("}")
        sb.append("mCertificatesArray: 0")
        return sb.toString()
    }

    companion object {
        @JvmStatic
        fun loadQueue(preferences: SharedPreferences, executor: ScheduledThreadPoolExecutor): CallMessage {
            val m = CallMessage(preferences, executor)
            // The deque is filled under its own lock, which is the same lock peekTopic and
            // removeItem take.
            synchronized(m.queue as ArrayDeque<String>) {
                (m.queue as ArrayDeque<String>).clear()
                val queueString = (m.secondary as SharedPreferences).getString(m.tertiary as String?, "")
                // A stored string with no separator is skipped entirely, so a single saved item
                // "x" loads nothing. By contrast, "a,,b" loads a and b, because empty pieces are
                // dropped.
                if (!TextUtils.isEmpty(queueString) && queueString!!.contains(m.separator as String)) {
                    val queueValues = queueString.split(m.separator as String)
                    if (queueValues.isEmpty()) Log.e("FirebaseMessaging", "Corrupted queue. Please check the queue contents and item separator provided")
                    for (queueValue in queueValues) {
                        if (!TextUtils.isEmpty(queueValue)) {
                            (m.queue as ArrayDeque<String>).add(queueValue)
                        }
                    }
                }
            }
            return m
        }

        @JvmStatic
        fun sendNoAdsFallback(context: Context, sourceScreen: String?) {
            val params = Bundle()
            params.putString("action", "no_ads_fallback")
            params.putString("flow", sourceScreen)
            // The adapter and package name come from the AdsAnalytics singleton, and the bundle
            // carries action no_ads_fallback with the source screen, possibly null, as flow.
            val analytics = AdsAnalytics.instance
            val appMetricaAdapter = analytics.adapter
            val packageName = analytics.settings.packageName
            val executor = a4_2(20, appMetricaAdapter)
            Dc_2.k(context, packageName, params, executor)
        }
    }

    /**
     * Hands the result to the executor returned by a() on the j_2 in secondary, where the kind 7
     * constructor puts it.
     */
    override fun onPurchasesUpdated(billingResult: BillingResponse, purchases: List<*>) {
        (secondary as j_2).a().execute(BillingResponseTask(this, billingResult, purchases))
    }

    /**
     * Reads the j_2 from separator, where the kind 6 constructor puts it, and passes
     * purchaseHistory, which may be null, on to the task.
     */
    override fun onPurchaseHistoryResponse(billingResult: BillingResponse, purchaseHistory: ArrayList<*>?) {
        (separator as j_2).a().execute(BillingResponseTask(this, billingResult, purchaseHistory, 5, false))
    }

    /**
     * Kind 4 stores what the value getter reads: the model class in secondary, the store producer
     * in tertiary and the factory producer in separator, with X_2.b in queue.
     */
    constructor(modelClass: kotlin.jvm.internal.e_2, storeProducer: StoreProducer, factoryProducer: FactoryProducer) {
        this.kind = 4
        val extrasProducer = X_2.b
        this.secondary = modelClass
        this.tertiary = storeProducer
        this.separator = factoryProducer
        this.queue = extrasProducer
    }
}
