// Stand-in for the RuStore billing SDK, which no registry serves: a plain one, with only the members
// that com.e1c.mobile.inappbilling.rustore.InAppPurchaseManagerImpl calls.
package ru.rustore.sdk.billingclient.model.product

enum class ProductType {
    CONSUMABLE,
    NON_CONSUMABLE,
}
