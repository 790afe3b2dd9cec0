/*
 * Runs one stage of a chained billing query as a task, choosing the stage from kind. The stages
 * query purchase history, turn history records into BillingInfo entries keyed by SKU, request SKU
 * details for the SKUs a filter returns, and then merge those details with purchases into
 * ProductInfo lists that go to a b3 sink. Kinds 0 to 3 work through a g1_2 manager and a
 * SkuDetailsHandler; kinds 4, 5, 6, 7 and the else branch work through DataHolder and
 * BillingRequest objects. Each query stage checks isReady and either queries or posts a
 * RetryRunnable. Each response stage registers the next listener in a ConnectionHolder set before
 * posting it, and on normal completion removes its own listener.
 */
package billing

import app.billingclient.BillingClientConnection
import app.billingclient.SkuDetailsCallback
import app.connection.ConnectionHolder
import app.credential.ResponseResult
import app.messaging.DataHolder
import app.prerequisite.AppVersionHolder
import app.prerequisite.ClientHolder
import app.request.BillingRequest
import app.rx.ErrorHandlerAction
import androidx.appcompat.widget.g1_2
import android.os.RemoteException
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.SkuDetails
import com.yandex.metrica.impl.ob.b3
import com.yandex.metrica.impl.ob.i
import com.yandex.metrica.impl.ob.j_2
import billingmodel.BillingInfo
import billingmodel.PendingPermissionRequest
import billingmodel.Period
import billingmodel.PermissionRequestRunnable
import billingmodel.ProductInfo
import java.util.AbstractCollection
import java.util.ArrayList
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.concurrent.Executor

/**
 * Runs one step of a billing query; [kind] selects the step.
 */
class UserActionJson : PendingPermissionRequest {
    /**
     * Stage selector: 0 to 7 have their own branches, and any other value runs the else branch,
     * which handles the SKU details response of the DataHolder chain.
     */
    val kind: Int
    /**
     * holder, payload and listener are untyped because each kind casts them to different classes;
     * the constructors below decide which argument ends up in which field.
     */
    val holder : Any?
    val payload : Any?
    val listener : Any?
    private constructor(k: Int, h: Any?, p: Any?, l: Any?) {
        // Fields are stored as given; all argument reordering happens in the public constructors
        // that delegate here.
        this.kind=k
        this.holder=h
        this.payload=p
        this.listener=l
    }

    /**
     * Order is kept: manager goes to holder, skuType to payload and skuList to listener. Kind 1
     * uses this to post kind 2 with the params in payload and the handler in listener.
     */
    constructor(manager: g1_2, skuType: Any?, skuList: Any?,i:Int) : this(i,manager,skuType,skuList)

    /**
     * The first and third arguments swap places: target goes to listener and source to holder,
     * while data stays in payload.
     */
    constructor(target: Any?,data: Any?,source: Any?,i: Int) : this(i,source,data,target)

    /**
     * data goes to payload, params to holder and target to listener. The Boolean only tells this
     * overload apart from the one above. Kind 5 uses it to post kind 6.
     */
    constructor(data: Any?,params: Any?,target: Any?,i: Int,o: Boolean) : this(i,params,data,target)

    /**
     * Handles the result of a purchases query.
     */
    constructor(_aDataHolder: DataHolder, purchasesResult: ResponseResult, data1: List<*>?) :
            this(7,purchasesResult,_aDataHolder,data1)

    /**
     * RemoteException is declared so that callers of this override of
     * PendingPermissionRequest.runSafely can handle failures from the billing connection calls.
     */
    @Throws(RemoteException::class)
    override fun runSafely() {
        // Stages only cast their fields, so a task built with the wrong constructor or kind fails
        // with a ClassCastException here rather than at construction.
        when(kind){
            0->{
                // The BillingRequest supplies both the connection to query and the executor used
                // for a retry. The history results go to the g1_2 held in holder.
                val d = listener as BillingRequest
                // If the connection is not ready, the same task is wrapped in RetryRunnable with
                // code 0 instead of being dropped.
                if((d.target as BillingClientConnection).isReady()) {
                    (d.target as BillingClientConnection).queryPurchaseHistoryAsync(payload as String,holder as g1_2)
                } else {
                    (d.provider as Executor).execute(RetryRunnable(0,this))
                }
            }
            // Handles a purchase history response for the g1_2 chain: holder is the manager,
            // payload the ResponseResult and listener the records.
            1->{
                val manager = holder as g1_2
                val responseCode = (payload as ResponseResult).responseCode
                val disposables = manager.h as ConnectionHolder
                // Only response code 0 is processed. Any other code, or a null record list, goes
                // straight to removing the manager from the ConnectionHolder.
                if(responseCode == 0){
                    val data2 = listener as ArrayList<PurchaseHistoryRecord>?
                    if(data2 != null){
                        // b is whatever manager.a derives from the records. It and the value from
                        // cVar.e() are passed with manager.b to the filter, whose result map a
                        // keyed by SKU decides whether details are needed.
                        var b = manager.a(data2)
                        var cVar = manager.f as j_2
                        var aVar = cVar.f()
                        var b2 = cVar.e()
                        var a = aVar.a( manager.b as i, b,b2)

                        // An empty filter result ends the chain here through manager.b, without
                        // any SKU details request.
                        if (a.isEmpty()){
                            manager.b(b,a)
                        }else{
                            var onSkuDetailsResponseListener = SkuDetailsCallback(manager,b,a)
                            // The SKU list is a copy of the filter map's keys, so later changes to
                            // that map do not change the request.
                            val skuList1: MutableList<String> = ArrayList(java.util.ArrayList(a.keys))
                            // A null SKU type throws before any handler is registered, which also
                            // skips the removeListener call at the end of this branch.
                            val skuType1 = manager.g as String?
                            if (skuType1 == null) throw IllegalArgumentException(
                                "SKU type must be set"
                            )

                            // AppVersionHolder serves as the SKU details request here: type is the
                            // SKU type and items the list of SKUs.
                            var skuDetailsParams=AppVersionHolder(9);
                            skuDetailsParams.type=(skuType1)
                            skuDetailsParams.items=(skuList1)

                            var b3=manager.e as BillingClientConnection
                            val executor = manager.c as Executor
                            // The handler gets everything that kind 3 later needs: the executor,
                            // the connection, the utilities, the callback to fire, the filtered
                            // map and the ConnectionHolder it must remove itself from.
                            var l= SkuDetailsHandler( skuType1,executor,b3,cVar,onSkuDetailsResponseListener,a,disposables)
                            (disposables.listeners as HashSet<Any>).add(l)
                            (manager.d as Executor).execute(UserActionJson(manager,skuDetailsParams,l,2))
                        }
                    }
                }
                // Runs on every normal path out of kind 1, whatever the response code, so the
                // manager is unregistered once its response has been handled.
                disposables.removeListener(manager)
            }
            // Sends the SKU details request for the g1_2 chain. The results go to the
            // SkuDetailsHandler in listener, which leads to kind 3.
            2->{
                val manager = holder as g1_2
                // When the connection is not ready, the task is posted again on manager.c, wrapped
                // in RetryRunnable with code 1.
                if((manager.e as BillingClientConnection).isReady()) {
                    (manager.e as BillingClientConnection).querySkuDetailsAsync(payload as AppVersionHolder,listener as SkuDetailsHandler)
                    } else {
                    (manager.c as Executor).execute(RetryRunnable(1,this))
                }
            }
            // Handles SKU details for the g1_2 chain: holder is the details list, payload the
            // ResponseResult and listener the handler built in kind 1.
            3->{
                val l = listener as SkuDetailsHandler
                if((payload as ResponseResult).responseCode == 0) {
                    val data2 = holder as ArrayList<SkuDetails>?
                    if (data2 != null && !data2.isEmpty()) {
                        // Maps each SKU to its Purchase. A SKU with no purchase still yields a
                        // ProductInfo, with an empty token, autoRenewing false and "{}" as its
                        // JSON.
                        val b = l.purchasesBySku()
                        val list1 = java.util.ArrayList<ProductInfo>()
                        for (skuDetails in data2) {
                            // A SkuDetails whose SKU has no BillingInfo in the filtered map is
                            // skipped, so the output holds at most one entry per returned detail.
                            val a1 = l.billingInfos.get(skuDetails.c()) as BillingInfo?
                            val purchase = b.get(skuDetails.c()) as Purchase?
                            if (a1 != null) {
                                val json = skuDetails.b
                                val e = com.yandex.metrica.impl.ob.b_2.d(json.optString("type"))
                                val skuId = skuDetails.c()
                                val priceMicros = json.optLong("price_amount_micros")
                                val priceCurrency =json.optString("price_currency_code")
                                // The introductory fields depend on whether skuDetails.a() is
                                // empty. When it is empty, the price micros, cycles and period
                                // come from the JSON. When it is not empty, micros is 0, cycles is
                                // 1 and the period is parsed from a().
                                val introductoryPriceMicros = if(skuDetails.a().isEmpty()) json.optLong("introductoryPriceAmountMicros") else 0L
                                val introductoryPriceCycles :Int = if (skuDetails.a().isEmpty()) {
                                    // If optInt throws, the reflective getIntroductoryPriceCycles
                                    // getter is tried and its string is parsed as an Int. A null
                                    // string or any failure in that step gives 0.
                                    try{
                                        json.optInt("introductoryPriceCycles")
                                    }catch (e:Throwable){
                                        try {
                                            val introductoryPriceCyclesStr = SkuDetails::class.java
                                                .getMethod("getIntroductoryPriceCycles")
                                                .invoke(skuDetails) as String?
                                            introductoryPriceCyclesStr?.toInt() ?: 0
                                        } catch (e: Throwable) {
                                            0
                                        }
                                    }
                                } else {
                                    1
                                }
                                val introductoryPricePeriod = if(skuDetails.a().isEmpty()) Period.parse(
                                    json.optString("introductoryPricePeriod")
                                ) else Period.parse(skuDetails.a())
                                val subscriptionPeriod = Period.parse(json.optString("subscriptionPeriod"))
                                // Purchase fields fall back to "", false and "{}" when no purchase
                                // exists for this SKU.
                                val purchaseToken = purchase?.b ?: ""
                                val autoRenewing = purchase?.c?.optBoolean("autoRenewing") ?: false
                                val originalJson = purchase?.a ?: "{}"
                                val billingInfo = a1.purchaseTime
                                val skuDetailsJson = a1.purchaseToken
                                val d_2 = ProductInfo(e,
                                    skuId,
                                    1,
                                    priceMicros,
                                    priceCurrency,
                                    introductoryPriceMicros,
                                    introductoryPricePeriod,
                                    introductoryPriceCycles,
                                    subscriptionPeriod,
                                    purchaseToken,
                                    skuDetailsJson,
                                    billingInfo,
                                    autoRenewing,
                                    originalJson)
                                // Only SKUs that passed the BillingInfo check are added. The list
                                // keeps the order of the details list.
                                list1.add(d_2)
                            }
                        }
                        (l.utilsProvider.d() as b3).a(list1)
                        // The sink receives the list before the callback from kind 1 fires. Both
                        // are skipped when the list of details is null or empty.
                        l.callback.call()
                    }
                }
                // Removes the handler from its ConnectionHolder on every normal path, including a
                // non-zero response or no details.
                l.holder.removeListener(l)
            }
            // Starts the DataHolder chain: the purchase history query goes to client, with the
            // DataHolder in holder receiving the records.
            4->{
                val data = listener as ClientHolder
                // If the client is not ready, the task is posted again on the executor from
                // j_2.a(), wrapped in RetryRunnable with code 3.
                if((data.client as BillingClientConnection).isReady()) {
                    (data.client as BillingClientConnection).queryPurchaseHistoryAsync(payload as String,holder as DataHolder)
                } else {
                    (data.utilsProvider as j_2).a().execute(RetryRunnable(3,this))
                }
            }
            // Handles a purchase history response for the DataHolder chain. Here data.value holds
            // the SKU type string, data.source the j_2 utilities and data.client the connection.
            5->{
                val data = payload as DataHolder
                val responseCode = (holder as ResponseResult).responseCode
                val disposables = data.holder as ConnectionHolder
                if (responseCode == 0) {
                    val list = listener as ArrayList<PurchaseHistoryRecord>?
                    if (list != null) {
                        // A LinkedHashMap keeps the order of first insertion. When several records
                        // share a SKU, the later record's BillingInfo replaces the earlier one.
                        // For example, R1 with SKUs [A, B] and R2 with [B] give A from R1 and B
                        // from R2, in the order A, B.
                        val purchasesList = java.util.LinkedHashMap<String,BillingInfo>()
                        for (purchaseHistoryRecord in list) {
                            for (sku in purchaseHistoryRecord.b() as ArrayList<String>) {
                                // "inapp" and "subs" map to their own constants, and any other
                                // type, null included, maps to UNKNOWN.
                                val skuType = when (data.value) {
                                    "inapp" -> PermissionRequestRunnable.INAPP
                                    "subs" -> PermissionRequestRunnable.SUBS
                                    else -> PermissionRequestRunnable.UNKNOWN

                                }
                                val developerPayload = purchaseHistoryRecord.a()
                                val purchaseTime = purchaseHistoryRecord.c.optLong("purchaseTime")
                                // The last argument is fixed at 0 for every BillingInfo built from
                                // history here.
                                val a = BillingInfo(
                                    skuType,
                                    sku,
                                    developerPayload,
                                    purchaseTime,
                                 0
                                )
                                purchasesList[sku] = (a)

                            }

                        }
                        val skuDetailsParamsType = data.value as String?
                        val b = data.source as j_2
                        val b2 = b.f()
                        // The filter takes data.config, the map built above and j_2.e(), and
                        // returns the SKUs that still need details.
                        var a = b2.a(data.config as i,purchasesList, b.e())
                        // A non-empty result starts a SKU details request. An empty result instead
                        // hands both maps, the type and j_2.e() to g_2.a.
                        if (a.isNotEmpty()) {
                            val skuList1:MutableList<String> = ArrayList(a.keys.toList())
                            // Built from the DataHolder and both maps with code 2. Kind 7 later
                            // invokes this object once the results have been merged.
                            val listener = ErrorHandlerAction(
                                data, purchasesList, a, 2
                            )
                            // A null type throws here, before the BillingRequest is registered,
                            // which skips removeListener at the end of this branch.
                            if (skuDetailsParamsType == null) throw IllegalArgumentException(
                                "SKU type must be set"
                            )


                            var skuDetailsParams = AppVersionHolder(9)

                            skuDetailsParams.type = (skuDetailsParamsType)
                            skuDetailsParams.items = (skuList1)

                            val disposables = data.holder as ConnectionHolder
                            val manager = data.client as BillingClientConnection
                            var  b = data.source as j_2
                            // The BillingRequest carries the type, connection, utilities, the
                            // action above, the raw records and the ConnectionHolder into the else
                            // branch, which reads them back.
                            val l = BillingRequest()
                            l.type = skuDetailsParamsType
                            l.client = manager
                            l.provider = b
                            l.target = listener
                            l.records = list
                            l.holder = disposables
                            val disp = disposables.orderedListeners as java.util.LinkedHashSet<in BillingRequest>
                            // The request is registered in the ordered set before kind 6 is
                            // posted, so it is already tracked when its response arrives.
                            disp.add(l)

                            val info =  b.c() as Executor

                            // Posts kind 6 on the executor from j_2.c(), with the DataHolder in
                            // payload, the params in holder and the request in listener.
                            info.execute(UserActionJson(data,skuDetailsParams, l, 6,false))
                        } else {
                            val billingInfoManager = b.e()
                            com.yandex.metrica.impl.ob.g_2.a(
                                purchasesList,
                                a,
                                data.value as String,
                                billingInfoManager
                            )
                        }
                    }

                }

                // Removes the DataHolder on every normal path through kind 5, whatever the
                // response code.
                disposables.removeListener(data)
            }
            // Sends the SKU details request for the DataHolder chain. The results go to the
            // BillingRequest in listener, which leads to the else branch.
            6->{

                val data = payload as DataHolder
                // When the client is not ready, the task is posted again on j_2.a(), wrapped in
                // RetryRunnable with code 4.
                if((data.client as BillingClientConnection).isReady()) {
                    (data.client as BillingClientConnection).querySkuDetailsAsync(holder as AppVersionHolder,listener as BillingRequest)
                } else {
                    (data.source as j_2).a().execute(RetryRunnable(
                        4,this))
                }
            }
            // Handles a purchases result for the DataHolder chain: holder is the ResponseResult,
            // payload the DataHolder and listener the purchases.
            7->{
                val data = payload as DataHolder
                val z = (holder as ResponseResult).responseCode == 0
                if (z) {
                    // Each SKU of each purchase maps to that purchase. A SKU that appears in
                    // several purchases keeps the last one.
                    val purchasesBySku = java.util.LinkedHashMap<String, Purchase>()
                    val purchaseIterator = (listener as java.util.AbstractCollection<Purchase>).iterator()
                for (purchase in purchaseIterator) {
                        val skus = purchase.c() as java.util.ArrayList<String>

                        val skuIterator = skus.iterator()
                    for (sku in skuIterator) {
                            purchasesBySku.put(sku, purchase)
                    }
                }

                    val records = data.source as java.util.ArrayList<PurchaseHistoryRecord>
                    // Same indexing for history records: for each SKU, the last record listing it
                    // wins.
                    val hashMap = LinkedHashMap<String, PurchaseHistoryRecord>()

                    val recordIterator =  records.iterator()
                    for (record in recordIterator) {
                        val skus2 = record.b() as java.util.ArrayList<String>

                        var iterator2: Iterator<Any?>
                        iterator2 = skus2.iterator()
                        while (iterator2.hasNext()) {
                            val next = iterator2.next()
                            val str = next as String
                            hashMap.put(str, record)
                        }
                    }

                // Here data.value holds the SKU details list, data.source the history records,
                // data.config the utilities and data.client the action to invoke.
                val d = data.value as java.util.ArrayList<SkuDetails>

                val list = java.util.ArrayList<ProductInfo>()
                val detailsIterator = d.iterator()
                while (detailsIterator.hasNext()) {
                    val details = detailsIterator.next()
                    // Details are only merged when a history record exists for the SKU. For
                    // example, details for X and Y with history only for X give at most one entry.
                    val historyRecord = hashMap.get(details.c())
                        var productInfo: ProductInfo?

                    if (historyRecord != null) {
                        val purchase = purchasesBySku.get(details.c())
                        // The purchase may be null here. e_2.a may return null, and a null result
                        // is dropped below.
                        productInfo = com.yandex.metrica.impl.ob.e_2.a(historyRecord, details, purchase)



                        } else {
                            productInfo = null
                        }

                        // Only non-null results are added, so the list may be shorter than the
                        // details list.
                        if (productInfo != null) {
                            list.add(productInfo)
                        }
                    }

                    ((data.config as j_2).d()as b3).a(list)
                    (data.client as ErrorHandlerAction).invoke()
                }


                (data.holder as ConnectionHolder).removeListener(data)
            }
            else->{
                // Handles the SKU details response for the DataHolder chain: payload is the
                // BillingRequest from kind 5, holder the ResponseResult and listener the details.
                val cVar = payload as BillingRequest
                val skuType=cVar.type as String?
                val responseCode = (holder as ResponseResult).responseCode
                val disposables = cVar.holder as ConnectionHolder
                // Only code 0 with a non-empty details list goes on to the next step. Otherwise
                // the request is only unregistered.
                if (responseCode == 0) {
                    val data1 = listener as ArrayList<SkuDetails>?
                    if (data1 != null && !data1.isEmpty()) {
                        val l = cVar.records as ArrayList<PurchaseHistoryRecord>

                        val b2 = cVar.target as ErrorHandlerAction

                        // Packs the type, utilities, action, history records, details and
                        // ConnectionHolder into a new DataHolder for the next step.
                        val skuBillingResponseListener = DataHolder(
                            skuType,
                            cVar.provider as j_2,
                            b2,  l, data1, cVar.holder as ConnectionHolder
                        )

                        val disposables = cVar.holder as  ConnectionHolder
                        val disp = disposables.orderedListeners as java.util.LinkedHashSet<in DataHolder>
                        // The new holder is registered in the ordered set before it is handed to
                        // QueryTask.
                        disp.add(skuBillingResponseListener)


                        val manager = cVar.provider as j_2
                        val executor = manager.c() as Executor
                        // QueryTask with code 3 runs on the executor from j_2.c(). The
                        // BillingRequest and the new holder are passed on as well.
                        executor.execute(QueryTask(
                            cVar, skuBillingResponseListener, 3, false))
                    }
                }

                // Removes the BillingRequest on every normal path out of this branch.
                disposables.removeListener(cVar)
            }
        }
    }



}
