// Stand-in for the RuStore billing SDK, which no registry serves: a plain one, with only the members
// that com.e1c.mobile.inappbilling.rustore.InAppPurchaseManagerImpl calls.
package products

import interactors.ProductsInteractor

class ProductsUseCase(val productsHolder: ProductsInteractor)
