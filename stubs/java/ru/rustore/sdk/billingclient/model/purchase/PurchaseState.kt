// Stand-in for the RuStore billing SDK, which no registry serves: a plain one, with only the members
// that com.e1c.mobile.inappbilling.rustore.InAppPurchaseManagerImpl calls. The states that
// the stand-in's purchases go through: paid, then confirmed (consumed).
package ru.rustore.sdk.billingclient.model.purchase

enum class PurchaseState {
    PAID,
    CONFIRMED,
}
