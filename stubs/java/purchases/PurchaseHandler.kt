// Stand-in for the RuStore billing SDK, which no registry serves: a plain one, with only the members
// that com.e1c.mobile.inappbilling.rustore.InAppPurchaseManagerImpl calls.
// The store's side of purchases: the app's catalogue in the console (empty until a test fills it),
// whether a payment goes through (it doesn't, unless a test's own call sets paying), and the
// purchases made.
package purchases

import ru.rustore.sdk.billingclient.model.product.Product
import ru.rustore.sdk.billingclient.model.purchase.Purchase

class PurchaseHandler private constructor() {
    val products: MutableList<Product> = java.util.concurrent.CopyOnWriteArrayList()
    val purchases: MutableList<Purchase> = java.util.concurrent.CopyOnWriteArrayList()

    @Volatile
    var paying = false

    companion object {
        private val handler = PurchaseHandler()

        @JvmStatic
        fun current(): PurchaseHandler = handler
    }
}
