// Stand-in for the RuStore billing SDK, which no registry serves: a plain one, with only the members
// that com.e1c.mobile.inappbilling.rustore.InAppPurchaseManagerImpl calls. A product of the app's catalogue
// in the store's console; price is in kopecks.
package ru.rustore.sdk.billingclient.model.product

class Product(
    val productId: String,
    val title: String?,
    val description: String?,
    val price: Int?,
    val currency: String?,
)
