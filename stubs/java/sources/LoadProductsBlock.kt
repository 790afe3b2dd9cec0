// Stand-in for the RuStore billing SDK, which no registry serves: a plain one, with only the members
// that com.e1c.mobile.inappbilling.rustore.InAppPurchaseManagerImpl calls.
// Loads the products that the ids name from a source (kind 0: the store app's, 1: the web one).
package sources

import interactors.ProductsSource
import launch.SuspendBlock
import kotlin.coroutines.Continuation

class LoadProductsBlock(val source: ProductsSource, val productIds: List<String>, continuation: Continuation<*>?, val kind: Int) : SuspendBlock {
    override suspend fun invoke(): Any? = source.load(productIds)
}
