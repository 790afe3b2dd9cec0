/*
 * Handles a RuStore in-app purchase in two stages as task result listeners, with the mode field
 * choosing the stage and what `source` holds. A mode 0 instance receives the PaymentResult. On
 * success it starts a purchase confirm action on a new coroutine scope and registers a mode 1
 * instance of this class and a PurchaseErrorCallback on that task. A mode 1 instance receives the
 * confirmed Purchase, stores its token in the owned-purchase preferences and reports success to
 * native code. Cancelled or failed payments cancel the purchase when an id exists and report
 * failure to native code.
 */
package app.inapppurchase

import app.billing.PurchaseConfirmAction
import app.billing.PurchaseRepository
import app.concurrency.CoroutineBuilders
import app.concurrency.DispatcherProvider
import app.concurrency.JobContext
import app.context.ContextFactory
import app.billing.flow.PaymentEffectAction
import app.scheduler.DispatchAdapter
import app.task.CompletableTask
import app.task.DeferredResolver
import app.task.ListenerEntry
import com.e1c.mobile.inappbilling.rustore.InAppPurchaseManagerImpl
import ru.rustore.sdk.billingclient.model.product.Product
import ru.rustore.sdk.billingclient.model.purchase.PaymentResult
import ru.rustore.sdk.billingclient.model.purchase.Purchase

class PurchaseResultCallback : ListenerEntry {
    /**
     * 0 from the repository constructor, 1 from the PaymentResult.Success constructor; the casts
     * in onSuccess depend on this pairing.
     */
    private val mode: Int
    private val manager: InAppPurchaseManagerImpl
    private val productId: String?
    private val product: Product
    /**
     * A PurchaseRepository in mode 0, a PaymentResult.Success in mode 1.
     */
    private val source: Any

    constructor(
        manager: InAppPurchaseManagerImpl,
        productId: String?,
        source: PaymentResult.Success,
        product: Product
    ) {
        // Built by mode 0 after a successful payment; the Success kept as source supplies the
        // orderId reported as TransactionId.
        mode = 1
        this.manager = manager
        this.productId = productId
        this.source = source
        this.product = product
    }

    constructor(
        manager: InAppPurchaseManagerImpl,
        source: PurchaseRepository,
        productId: String?,
        product: Product
    ) {
        mode = 0
        this.manager = manager
        this.product = product
        this.source = source
        this.productId = productId
    }

    // Mode 0 handles the payment result, mode 1 the confirmed purchase.
    override fun onSuccess(value: Any) {
        when (mode) {
            0 -> {
                // A value of any other type throws ClassCastException here.
                val result = value as PaymentResult
                val manager = manager
                val repository = source as PurchaseRepository
                if (result is PaymentResult.Success) {
                    val purchaseId = result.purchaseId
                    PurchaseRepository.instance()
                    val taskDispatcher = DispatcherProvider.taskDispatcher
                    val confirmAction = PurchaseConfirmAction(repository, purchaseId, null)
                    // Each confirmation gets its own scope, made from the task dispatcher combined
                    // with a new JobContext.
                    val scope = CoroutineBuilders.createScope(ContextFactory.combine(taskDispatcher, JobContext()))
                    val action = PaymentEffectAction(scope, confirmAction)
                    val task = CompletableTask()
                    // The resolver is tied to task, so the confirm action's outcome reaches the
                    // listeners added below.
                    action.invoke(DeferredResolver(task))
                    task.then(DispatchAdapter(scope), null)
                    // The success listener gets this result as its source so that it can read the
                    // orderId later.
                    task.addResultCallbacks(PurchaseResultCallback(manager, productId, result, product), null)
                    task.addResultCallbacks(null, PurchaseErrorCallback(manager, productId, 2))
                } else if (result is PaymentResult.Cancelled) {
                    val purchaseId = result.purchaseId
                    // The purchase is cancelled only when the SDK gave an id, but native code is
                    // told of the failure either way.
                    if (purchaseId != null) {
                        repository.cancelPurchase(purchaseId)
                    }
                    // false marks an unsuccessful purchase, sent with no token and an empty detail
                    // array.
                    InAppPurchaseManagerImpl.NativeFinishPurchase(
                        manager.nativeHandle,
                        false,
                        productId,
                        null,
                        arrayOfNulls<String>(0),
                        null
                    )
                } else if (result is PaymentResult.Failure) {
                    val purchaseId = result.purchaseId
                    if (purchaseId != null) {
                        repository.cancelPurchase(purchaseId)
                    }
                    InAppPurchaseManagerImpl.NativeFinishPurchase(
                        manager.nativeHandle,
                        false,
                        productId,
                        null,
                        arrayOfNulls<String>(0),
                        null
                    )
                }
            }
            else -> {
                val purchase = value as Purchase
                val manager = manager
                // The stored and reported token is the purchaseData string followed directly by
                // the subscription token.
                val token = InAppPurchaseManagerImpl.purchaseData(purchase) + purchase.subscriptionToken
                val editor = manager.ownedPurchasesPrefs.edit()
                editor.putString(productId, token)
                // commit() writes synchronously, so the token is saved before native code is
                // notified.
                editor.commit()
                // Flat list of alternating keys and values, for example TransactionId, orderId,
                // ProductId, id. It has 10 entries, or 12 when a quantity is present.
                val list = ArrayList<String?>()
                list.add("TransactionId")
                list.add((source as PaymentResult.Success).orderId)
                list.add("ProductId")
                list.add(productId)
                list.add("LocalizedTitle")
                list.add(product.title)
                list.add("CurrencyCode")
                list.add(product.currency)
                list.add("ProductPrice")
                list.add(product.priceLabel)
                if (purchase.quantity != null) {
                    list.add("PaymentQuantity")
                    list.add(purchase.quantity.toString())
                }
                // true marks a successful purchase, sent with the token and the key/value details.
                InAppPurchaseManagerImpl.NativeFinishPurchase(
                    manager.nativeHandle,
                    true,
                    productId,
                    token,
                    list.toTypedArray(),
                    null
                )
            }
        }
    }
}
