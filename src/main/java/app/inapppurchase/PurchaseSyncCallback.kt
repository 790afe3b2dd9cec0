/*
 * Listens to the outcome of billing tasks and reports it to native code. onError logs the
 * throwable and reports a failed consume in mode 0, or a failed purchase sync in any other mode.
 * onSuccess reads the value as a product list. For each product it removes the stored
 * owned-purchase entry and caches the product in productsById. It then starts a purchase sync on a
 * fresh scope, with SavePurchasesCallback on success and a mode 3 instance of this class on error.
 */
package app.inapppurchase

import app.billing.PurchaseRepository
import app.billing.SyncPurchasesAction
import app.callbacks.SavePurchasesCallback
import app.concurrency.CoroutineBuilders
import app.concurrency.DispatcherProvider
import app.concurrency.JobContext
import app.context.ContextFactory
import app.billing.flow.PaymentEffectAction
import app.scheduler.DispatchAdapter
import app.task.CompletableTask
import app.task.DeferredResolver
import app.task.ErrorListener
import app.task.ListenerEntry
import com.e1c.mobile.inappbilling.rustore.InAppPurchaseManagerImpl
import ru.rustore.sdk.billingclient.model.product.Product

class PurchaseSyncCallback(
    private val manager: InAppPurchaseManagerImpl,
    private val mode: Int
) : ErrorListener, ListenerEntry {

    // Mode 0 reports a failed consume, any other mode a failed purchase sync.
    override fun onError(throwable: Throwable) {
        val manager = manager
        when (mode) {
            0 -> {
                throwable.printStackTrace()
                InAppPurchaseManagerImpl.NativeFinishConsume(manager.nativeHandle, false)
            }
            else -> {
                throwable.printStackTrace()
                InAppPurchaseManagerImpl.NativeOnSyncPurchasesFinished(manager.nativeHandle, null)
            }
        }
    }

    override fun onSuccess(value: Any) {
        val list = value as List<*>
        val manager = manager
        val ownedPurchasesPrefs = manager.ownedPurchasesPrefs
        val edit = ownedPurchasesPrefs.edit()
        // Unchecked cast: an element that is not a Product throws while iterating.
        for (product in list as List<Product>) {
            edit.remove(product.productId)
            val productsById = manager.productsById
            val id = product.productId
            productsById.put(id, product)
        }
        // The removals are committed before the sync starts; the same editor is passed on to
        // SavePurchasesCallback.
        edit.commit()
        val repository = InAppPurchaseManagerImpl.billingClient.repository as PurchaseRepository
        PurchaseRepository.instance()
        val taskDispatcher = DispatcherProvider.taskDispatcher
        val syncAction = SyncPurchasesAction(repository, null)
        val scope = CoroutineBuilders.createScope(ContextFactory.combine(taskDispatcher, JobContext()))
        val action = PaymentEffectAction(scope, syncAction)
        val task = CompletableTask()
        action.invoke(DeferredResolver(task))
        task.then(DispatchAdapter(scope), null)
        task.addResultCallbacks(SavePurchasesCallback(manager, 1, edit), null)
        // Mode 3 is not 0, so a failed sync reports NativeOnSyncPurchasesFinished with null.
        task.addResultCallbacks(null, PurchaseSyncCallback(manager, 3))
    }
}
