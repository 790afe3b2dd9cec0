/*
 * Bridges a native billing layer to the RuStore billing SDK. The companion's init builds a shared
 * AppMetaDataHolder when a store app and both manifest values are present, checkServices connects
 * and stores the result, and each instance constructor reads that result to set billingReady and
 * open its preferences. Native code then calls syncPurchases to cache product details, and
 * queryPurchaseProcess and queryConsumeProcess to run SDK tasks in their own coroutine scopes.
 * Every outcome comes back through the Native* externals. Owned purchases persist as JSON text in
 * SharedPreferences keyed by product id, and that is the only ownership record the query methods
 * consult.
 */
package com.e1c.mobile.inappbilling.rustore

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Bundle

import androidx.annotation.Keep

import availability.BillingInitializer

import bridges.ObserverDisposer
import bridges.TaskCallbackAdapter

import cancellation.CancelScopeListener

import app.prerequisite.AppMetaDataHolder

import interactors.ProductsInteractor

import java.util.Arrays
import java.util.Date
import java.util.Objects

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

import launch.SuspendSource
import launch.TaskLauncher

import appinfo.AppTitles

import observers.CallbackObserver

import org.json.JSONException
import org.json.JSONObject

import products.ProductsUseCase

import purchases.ConsumePurchaseBlock
import purchases.PurchaseHandler
import purchases.PurchaseProductBlock

import results.BillingFailure
import results.BillingResult
import results.BillingSuccess

import ru.rustore.sdk.billingclient.model.common.ConsoleApplicationId
import ru.rustore.sdk.billingclient.model.product.Product
import ru.rustore.sdk.billingclient.model.product.ProductType
import ru.rustore.sdk.billingclient.model.purchase.Purchase
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState

import schedulers.SchedulerProvider

import app.rx.TaskObservable
import singles.OperatorSingle

import sources.LoadProductsBlock

import app.task.CompletableTask
import app.task.DeferredResolver

import utils.PackageChecks
import utils.RxUtils

class InAppPurchaseManagerImpl @Keep constructor(
    nativeHandle: Long,
    activity: Activity,
){
    /**
     * Opaque value passed back unchanged to every Native* call; dispose sets it to 0.
     */
    var nativeHandle: Long
        private set
    /**
     * Nullable so dispose can drop the reference; getPurchasePackageName assumes it is still set.
     */
    var activity: Activity?
        private set

    /**
     * True only when the constructor saw a BillingSuccess from checkServices; purchases and syncs
     * refuse to run while it is false.
     */
    var billingReady = false
        private set
    /**
     * Filled only by a successful syncPurchases and read by queryPurchaseProcess and
     * getPurchasesList, so a product is unknown until a sync that listed it has finished; a later
     * sync overwrites entries with the same id.
     */
    private val productsById: MutableMap<String?, Product> = HashMap()

    /**
     * Assigned only on the BillingSuccess path of the constructor, so every method reading it
     * needs billingReady to be true, or Kotlin throws on the uninitialized lateinit access.
     */
    lateinit var ownedPurchasesPrefs: SharedPreferences
        private set

    companion object {

        /**
         * Writes the purchase as a flat JSON object whose keys match what deserializePurchase
         * reads. Numeric and time fields are stored as strings, and null enum, time, amount and
         * quantity fields are left out rather than written as null.
         */
        fun serializePurchase(purchase: Purchase): String {
            val o = JSONObject()
            try {
                val productProductType = purchase.productType
                val purchaseTime = purchase.purchaseTime
                val productAmount = purchase.amount
                val productQuantity = purchase.quantity
                val purchaseState = purchase.purchaseState

                o.put("productId", purchase.productId)
                o.put("purchaseId", purchase.purchaseId)
                if (productProductType != null)
                    o.put("productType", productProductType.name)
                o.put("invoiceId", purchase.invoiceId)
                o.put("language", purchase.language)
                if (purchaseTime != null)
                    // Epoch milliseconds as text; deserializePurchase parses it back with toLong.
                    o.put("purchaseTime", java.lang.Long.toString(purchaseTime.time))
                o.put("orderId", purchase.orderId)
                o.put("amountLabel", purchase.amountLabel)
                if (productAmount != null)
                    o.put("amount", productAmount.toString())
                o.put("currency", purchase.currency)
                if (productQuantity != null)
                    o.put("quantity", productQuantity.toString())
                if (purchaseState != null)
                    o.put("purchaseState", purchaseState.name)
                o.put("developerPayload", purchase.developerPayload)
                // The signature is not written here; deserializePurchase takes it from any text
                // that follows the object.
                o.put("sandbox", purchase.sandbox)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return o.toString()
        }

        /**
         * Inverse of serializePurchase. Keys that are absent become null, or false for sandbox,
         * but productId is required and a missing one goes to the JSONException branch. Only
         * JSONException turns into null, so a null input, a bad number or an unknown enum name
         * escapes as an exception.
         */
        fun deserializePurchase(str: String?): Purchase? {
            var rv: Purchase?
            try {
                val purchaseJSON = JSONObject(str!!)
                val productId = purchaseJSON.getString("productId")
                // Anything after the JSON object is the stored signature
                val sign = str.substring(purchaseJSON.toString().length)
                rv = Purchase(
                    if (purchaseJSON.has("purchaseId")) purchaseJSON.getString("purchaseId") else null,
                    productId,
                    if (purchaseJSON.has("productType")) ProductType.valueOf(purchaseJSON.getString("productType")) else null,
                    if (purchaseJSON.has("invoiceId")) purchaseJSON.getString("invoiceId") else null,
                    if (purchaseJSON.has("language")) purchaseJSON.getString("language") else null,
                    if (purchaseJSON.has("purchaseTime")) Date(purchaseJSON.getString("purchaseTime").toLong()) else null,
                    if (purchaseJSON.has("orderId")) purchaseJSON.getString("orderId") else null,
                    if (purchaseJSON.has("amountLabel")) purchaseJSON.getString("amountLabel") else null,
                    if (purchaseJSON.has("amount")) purchaseJSON.getString("amount").toInt() else null,
                    if (purchaseJSON.has("currency")) purchaseJSON.getString("currency") else null,
                    if (purchaseJSON.has("quantity")) purchaseJSON.getString("quantity").toInt() else null,
                    if (purchaseJSON.has("purchaseState")) PurchaseState.valueOf(purchaseJSON.getString("purchaseState")) else null,
                    if (purchaseJSON.has("developerPayload")) purchaseJSON.getString("developerPayload") else null,
                    sign,
                    if (purchaseJSON.has("sandbox")) purchaseJSON.getBoolean("sandbox") else false
                )
            } catch (e: JSONException) {
                e.printStackTrace()
                rv = null
            }
            return rv
        }

        @Keep
        @JvmStatic
        fun getPurchaseOrderId(o: Any?): String? {
            // Throws ClassCastException when given anything other than a Purchase; the same holds
            // for every companion accessor below.
            return (o as Purchase).orderId
        }

        @Keep
        @JvmStatic
        fun getPurchaseProductIds(o: Any): Array<String?> {
            val purchase = o as Purchase
            // One entry per unit bought. For example, quantity 3 of product A gives [A, A, A]; a
            // null quantity throws.
            val ids: Array<String?> = arrayOfNulls(purchase.quantity!!)
            Arrays.fill(ids, purchase.productId)
            return ids
        }

        @Keep
        @JvmStatic
        fun getPurchaseState(o: Any): Int {
            val purchase = o as Purchase
            val ps = purchase.purchaseState
            // Uses the enum ordinal so native code can map states by position; a null state
            // returns Int.MIN_VALUE, which no ordinal can equal.
            return ps?.ordinal ?: 0x80000000.toInt()
        }

        @Keep
        @JvmStatic
        fun getPurchaseTime(o: Any): Long {
            // Epoch milliseconds; throws when purchaseTime is null.
            return (o as Purchase).purchaseTime!!.time
        }

        @Keep
        @JvmStatic
        fun getPurchaseToken(o: Any): String? {
            return (o as Purchase).subscriptionToken
        }

        @Keep
        @JvmStatic
        fun isPurchaseAutoRenewing(o: Any?): Boolean {
            return false
        }

        // RuStore data
        private var billingClient: AppMetaDataHolder? = null
        /**
         * Written by checkServices and read by every later constructor, so checkServices must run
         * before an instance is built for billing to count as ready.
         */
        private var setupResult: BillingResult? = null

        @Keep
        @JvmStatic
        fun checkServices(activity: Activity): Boolean {
            Objects.toString(billingClient)
            if (billingClient != null) {
                try {
                    val model = BillingInitializer.instance().connect() as BillingResult
                    setupResult = model
                    if (model is BillingSuccess) {
                        return true
                    }
                    if (model is BillingFailure) {
                        val error = model.error
                        error!!.message
                        error.printStackTrace()
                    }
                } catch (ex: Throwable) {
                    ex.message
                    ex.printStackTrace()
                }
            }
            return false
        }

        @Keep
        @JvmStatic
        fun getProductDetailsDescription(o: Any): String? {
            return (o as Product).description
        }

        @Keep
        @JvmStatic
        fun getProductDetailsId(o: Any): String? {
            return (o as Product).productId
        }

        @Keep
        @JvmStatic
        fun getProductDetailsPriceAmountMicros(o: Any): Long {
            // Scales the integer price by 10000. For example, a price of 199 gives 1,990,000. A
            // null price throws.
            return (o as Product).price!!.toLong() * 10000L
        }

        @Keep
        @JvmStatic
        fun getProductDetailsPriceCurrencyCode(o: Any): String? {
            return (o as Product).currency
        }

        @Keep
        @JvmStatic
        fun getProductDetailsTitle(o: Any): String? {
            return (o as Product).title
        }

        @Keep
        @JvmStatic
        fun init(context: Activity, savedInstanceState: Bundle?) {
            if (PackageChecks.isInstalled(context, "ru.vk.store.qa") ||
                PackageChecks.isInstalled(
                    context,
                    "ru.vk.store"
                )
            ) {
                val consoleApplicationIdRaw: String?
                val deeplink: String?
                consoleApplicationIdRaw = AppTitles.getString(
                    context,
                    "ru.rustore.sdk.inapps.CONSOLE_APPLICATION_ID"
                )
                deeplink = AppTitles.getString(context, "ru.rustore.sdk.inapps.DEEPLINK_SCHEME")
                if (consoleApplicationIdRaw != null && deeplink != null) {
                    val consoleApplicationId =
                        ConsoleApplicationId(
                            consoleApplicationIdRaw
                        )
                    billingClient = AppMetaDataHolder(context, consoleApplicationId, deeplink)
                    // The launch intent is handed over only on a fresh start; after a restore the
                    // intent was already handled earlier.
                    if (savedInstanceState == null) billingClient!!.handleIntent(context.intent)
                }
            }
        }

        @Keep
        @JvmStatic
        fun onNewIntent(intent: Intent) {
            // Does nothing until init has created a client, or after dispose has cleared it.
            if (billingClient != null) {
                billingClient!!.handleIntent(intent)
            }
        }

        @JvmStatic
        external fun NativeOnBillingSetupFinished(handle: Long)

        @JvmStatic
        external fun NativeOnSyncPurchasesFinished(
            handle: Long,
            purchases: Array<String>
        )

        @JvmStatic
        external fun NativeQueryPurchases(handle: Long, details: Array<out Any>)


        @JvmStatic
        external fun NativeReceiptValidationFinish(handle: Long, ok: Boolean)

        @JvmStatic
        external fun NativeFinishConsume(handle: Long, ok: Boolean)

        @JvmStatic
        external fun NativeFinishAcknowledge(handle: Long, ok: Boolean)

        @JvmStatic
        external fun NativeFinishPurchase(
            handle: Long, ok: Boolean,
            productId: String, purchaseRaw: String?,
            skuList: Array<String>, errorMessage: String?
        )
    }

    /**
     * Reads the shared setupResult instead of connecting again. The native side is told setup
     * finished in every case, so it must ask purchasesSupported to learn the outcome.
     */
    init {
        this.nativeHandle = nativeHandle
        this.activity = activity
        if (billingClient != null) {
            val result = setupResult
            if (result is BillingSuccess) {
                this.ownedPurchasesPrefs =
                    activity.getSharedPreferences(activity.applicationContext.packageName + "_ownedPurchasesInfo", Activity.MODE_PRIVATE)
                this.billingReady = true
            } else if (result is BillingFailure) {
                val error = result.error
                error!!.message
                error.printStackTrace()
            }
        }
        NativeOnBillingSetupFinished(this.nativeHandle)
    }

    @Keep
    fun getPubKeyFromRes(): String? {
        this.toString()
        return null
    }

    @Keep
    fun purchasesSupported(): Boolean {
        this.toString()
        return billingReady
    }

    @Keep
    fun getPurchasePackageName(o: Any?): String {
        // Ignores its argument and returns the app package name; throws after dispose because
        // activity is null.
        return activity!!.applicationContext.packageName
    }

    @SuppressLint("ApplySharedPref")
    @Keep
    fun queryConsumeProcess(productId: String): Boolean {
        this.toString()
        return if (ownedPurchasesPrefs.contains(productId)) {
            this.toString()
            val josonPprch = ownedPurchasesPrefs.getString(productId, "")
            // Parses the same JSON text queryPurchaseProcess stored, so purchaseId is non-null
            // only if the SDK supplied it at purchase time.
            val purchase = deserializePurchase(josonPprch)
            val purchaseHandler = billingClient!!.purchaseHandler as PurchaseHandler
            val purchaseId = (purchase as Purchase).purchaseId!!
            PurchaseHandler.current()
            val dispatcher = Dispatchers.IO
            val block = ConsumePurchaseBlock(purchaseHandler, purchaseId, null)
            // A fresh scope with its own Job per call; the CancelScopeListener added below cancels
            // it once the task settles, so no coroutine outlives the request.
            val scope = CoroutineScope(dispatcher + Job())
            val launcher = TaskLauncher(scope, block)
            val task = CompletableTask()
            launcher.invoke(DeferredResolver(task))
            task.addListener(CancelScopeListener(scope), null)
            task.addResultCallbacks({ _ ->
                NativeFinishConsume(nativeHandle, true)
                // On Consume clear preferences
                ownedPurchasesPrefs.edit().remove(productId).apply()
            }, null)
            task.addResultCallbacks(null, { error ->
                error.printStackTrace()
                NativeFinishConsume(nativeHandle, false)
            })
            true
        } else {
            false
        }
    }

    @SuppressLint("ApplySharedPref")
    @Keep
    fun queryAcknowledgeProcess(productId: String, consume: Boolean): Boolean {
        (this).toString()
        // Reports acknowledge success right away for any product that has a stored purchase and
        // does not contact the SDK; the consume flag does not change the result.
        return if (!ownedPurchasesPrefs.contains(productId)) {
                false
        } else {
            NativeFinishAcknowledge(nativeHandle, true)
            true
        }
    }

    @SuppressLint("ApplySharedPref")
    @Keep
    fun queryPurchaseProcess(productId: String): Boolean {
        (this).toString()
        // Every exit path calls NativeFinishPurchase, including the two synchronous refusals, so
        // native code always gets exactly one result per call.
        return if (billingReady) {
            val detail = productsById[productId]
            // The product must have been cached by an earlier syncPurchases; an id the store does
            // not know is refused here without reaching the SDK.
            if (detail != null) {
                val purchaseHandler = billingClient!!.purchaseHandler as PurchaseHandler
                val block = PurchaseProductBlock(purchaseHandler, productId, null)
                // Runs on the main dispatcher, unlike consume's IO dispatcher, presumably because
                // the purchase flow can show UI.
                val dispatcher = Dispatchers.Main
                val scope = CoroutineScope(dispatcher + Job())
                val launcher = TaskLauncher(scope, block)
                val task = CompletableTask()
                launcher.invoke(DeferredResolver(task))
                task.addListener(CancelScopeListener(scope), null)
                task.addResultCallbacks({ purchase ->
                    ownedPurchasesPrefs.edit().putString(productId, serializePurchase(purchase as Purchase)).commit()
                    NativeFinishPurchase(
                        nativeHandle, true,
                        productId, null,
                        arrayOf(productId), ""
                    )
                }, null)
                task.addResultCallbacks(null, { error ->
                    error.printStackTrace()
                    NativeFinishPurchase(
                        nativeHandle, false, productId, null,
                        arrayOf(), error.message
                    )
                })
                return true
            }
            NativeFinishPurchase(
                nativeHandle, false, productId, null, arrayOf(),
                "Unknown product id"
            )
            false
        } else {
            NativeFinishPurchase(
                nativeHandle, false, productId, null, arrayOf(),
                "Billing client is not ready."
            )
            false
        }
    }

    @SuppressLint("ApplySharedPref")
    @Keep
    fun syncPurchases(
        products: Array<String>,
        skuType_toConsume: Boolean,
        skipConsume: Boolean,
        callAllMatching: Boolean,
    ): Boolean {
        this.toString()
        Arrays.toString(products)
        return if (!billingReady) false else {
            val welriTec = billingClient!!.welriTec as ProductsUseCase
            val productIds = products.asList()
            val interactor = welriTec.productsHolder as ProductsInteractor
            val repository = interactor.repositoryHolder.repository
            val appContext = repository.contextHolder.context
            // Products come from the installed store app when present, otherwise from the web source
            val source = if (PackageChecks.isInstalled(appContext, "ru.vk.store.qa") ||
                PackageChecks.isInstalled(appContext, "ru.vk.store")
            ) {
                val storeSource = repository.storeSource
                // The final argument selects the store-app source here and the web source in the
                // other branch; both loads are subscribed on the background scheduler.
                val block = LoadProductsBlock(storeSource, productIds, null, 0)
                val single = TaskObservable(SuspendSource(block))
                RxUtils.subscribeOn(single, SchedulerProvider.background())
            } else {
                val webSource = repository.webSource
                val block = LoadProductsBlock(webSource, productIds, null, 1)
                val single = TaskObservable(SuspendSource(block))
                RxUtils.subscribeOn(single, SchedulerProvider.background())
            }
            // Converts the raw response into SDK Product models before the task resolves.
            val mapped = OperatorSingle(source, repository.mapper::mapToModel, 1)
            val task = CompletableTask()
            val completer = DeferredResolver(task)
            // The two adapters share one resolver: index 0 completes the task with a value and
            // index 1 completes it with an error.
            val onSuccess = TaskCallbackAdapter(completer, 0)
            val onError = TaskCallbackAdapter(completer, 1)
            val observer = CallbackObserver(onSuccess, onError)
            mapped.subscribe(observer)
            // Disposes the Rx subscription once the task completes, so the observer is not left
            // attached.
            task.addListener(ObserverDisposer(observer, 0), null)
            task.addResultCallbacks({ result ->
                for (item in result as List<*>) {
                    val product = item as Product
                    productsById[product.productId] = product
                }
                val purchases = ArrayList<String>()
                for (productId in products) {
                    if (ownedPurchasesPrefs.contains(productId)) {
                        purchases.add(productId)
                    }
                }
                NativeOnSyncPurchasesFinished(
                    nativeHandle,
                    purchases.toTypedArray<String>()
                )
            }, null)
            task.addResultCallbacks(null, { error ->
                val append = StringBuilder()
                append.append("Failed to sync purchases. ")
                append.append(error.message)
                val err = append.toString()
                // A sync failure is reported on the purchase-finished channel with an empty
                // product id, which native code must tell apart from a real purchase failure.
                NativeFinishPurchase(
                    nativeHandle, false, "",
                    null, arrayOf(), err
                )
            })
            true
        }
    }

    @Keep
    fun connectedToInternet(): Boolean {
        this.toString()
        val a = activity
        var conn = false
        if (a != null) {
            // Returns false when the activity was cleared by dispose or when there is no active
            // network.
            val cm = a.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val ni = cm.activeNetworkInfo
            conn = ni != null && ni.isConnected
        }
        return conn
    }

    @Keep
    fun dispose() {
        // Clears the companion client shared by all instances, so billing stays unavailable until
        // init and checkServices run again.
        billingClient = null
        nativeHandle = 0
        activity = null
        billingReady = false
    }

    @Keep
    fun checkAcknowledged(purchaseData: String): Boolean {
        this.toString()
        return true
    }

    @Keep
    fun validatePurchaseReceiptOld(purchaseData: String) {
        this.toString()
        // Reports successful validation to native code right away, whatever data it receives.
        NativeReceiptValidationFinish(nativeHandle, true)
    }

    @Keep
    fun validatePurchaseReceipt(receipt_full: String?, receipt_data: String?): Boolean {
        this.toString()
        deserializePurchase(receipt_full)
        this.toString()
        return true
    }

    @Keep
    fun purchaseIsPurchased(productId: String?): Boolean {
        this.toString()
        // Ownership means only that a serialized purchase is stored under that id.
        return ownedPurchasesPrefs.contains(productId)
    }

    @Keep
    fun getReceiptData(productId: String?): Any? {
        this.toString()
        // Passes its argument straight to deserializePurchase as JSON text.
        return deserializePurchase(productId)
    }

    @Keep
    fun getPurchasesList(forceQueryFromServer: Boolean, products: Array<String>) {
        this.toString()
        Arrays.toString(products)
        val filtered: MutableList<Product> = ArrayList()
        for (productId in products) {
            // Without a forced query every cached product in the list is returned; with it, owned
            // ones are skipped. For example, with A and B cached, B owned and force set, only A is
            // returned.
            if (!forceQueryFromServer || !ownedPurchasesPrefs.contains(productId)) {
                val detail = productsById[productId]
                if (detail != null) {
                    filtered.add(detail)
                }
            }
        }
        // Sends product details rather than purchases, and ids not yet cached by syncPurchases are
        // left out silently.
        NativeQueryPurchases(nativeHandle, filtered.toTypedArray())
    }

    @Keep
    fun getPurchaseReceipt(productId: String?): String? {
        this.toString()
        // Returns the stored serialized purchase, the same text queryConsumeProcess deserializes,
        // or the empty default when nothing is stored for the id.
        return ownedPurchasesPrefs.getString(productId, "")
    }
}
