// Stand-in for the RuStore billing SDK, which no registry serves: a plain one, with only the members
// that com.e1c.mobile.inappbilling.rustore.InAppPurchaseManagerImpl calls. The type of a product,
// read back by name from a kept purchase; the stand-in's purchases carry none.
package ru.rustore.sdk.billingclient.model.product

enum class ProductType
