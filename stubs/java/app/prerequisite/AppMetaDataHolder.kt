// Stand-in for the RuStore billing SDK, which no registry serves: a plain one, with only the members
// that com.e1c.mobile.inappbilling.rustore.InAppPurchaseManagerImpl calls.
// The billing client of the app: made once the app's console id and deeplink scheme are known.
package app.prerequisite

import android.content.Context
import android.content.Intent
import availability.BillingInitializer
import interactors.ProductsInteractor
import products.ProductsUseCase
import purchases.PurchaseHandler
import ru.rustore.sdk.billingclient.model.common.ConsoleApplicationId

class AppMetaDataHolder(context: Context, val consoleApplicationId: ConsoleApplicationId, deeplinkScheme: String) {
    val purchaseHandler = PurchaseHandler.current()
    val welriTec = ProductsUseCase(ProductsInteractor(context.applicationContext))

    init {
        BillingInitializer.instance().context = context.applicationContext
    }

    /**
     * The intent that the payment screens return through (the deeplink scheme); the stand-in pays
     * in place, so there is nothing to pick up from it.
     */
    fun handleIntent(intent: Intent?) {
    }
}
