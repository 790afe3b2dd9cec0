// Stand-in for the RuStore billing SDK, which no registry serves: a plain one, with only the members
// that com.e1c.mobile.inappbilling.rustore.InAppPurchaseManagerImpl calls.
// The product loading chain that syncPurchases walks: interactor, repository, its two sources
// (through the store app, or over the web without it) and the mapper of their answers.
package interactors

import android.content.Context
import purchases.PurchaseHandler
import ru.rustore.sdk.billingclient.model.product.Product

class ProductsInteractor(context: Context) {
    val repositoryHolder = RepositoryHolder(ProductsRepository(ContextHolder(context)))
}

class RepositoryHolder(val repository: ProductsRepository)

class ContextHolder(val context: Context)

class ProductsRepository(val contextHolder: ContextHolder) {
    val storeSource = ProductsSource()
    val webSource = ProductsSource()
    val mapper = ProductsMapper()
}

/** Answers the products of the console that the ids name, in the order of the ids. */
class ProductsSource {
    fun load(productIds: List<String>): List<Product> {
        val products = PurchaseHandler.current().products
        return productIds.mapNotNull { id -> products.firstOrNull { it.productId == id } }
    }
}

class ProductsMapper {
    fun mapToModel(response: Any?): List<Product> = (response as List<*>).map { it as Product }
}
