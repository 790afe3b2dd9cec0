// Stand-in for the RuStore billing SDK, which no registry serves: a plain one, with only the members
// that com.e1c.mobile.inappbilling.rustore.InAppPurchaseManagerImpl calls.
// The suspending requests for a purchase and for its confirmation (consume); the last constructor
// argument is the continuation of a compiled suspend lambda, always null here.
package purchases

import launch.SuspendBlock
import ru.rustore.sdk.billingclient.model.purchase.Purchase
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState
import java.util.Date
import java.util.UUID
import kotlin.coroutines.Continuation

/** Buys the product: answers the paid purchase, or fails when the payment does not go through. */
class PurchaseProductBlock(val handler: PurchaseHandler, val productId: String, continuation: Continuation<*>?) : SuspendBlock {
    override suspend fun invoke(): Any? {
        val product = handler.products.firstOrNull { it.productId == productId }
            ?: throw IllegalArgumentException("No product $productId in the console")
        if (!handler.paying) {
            throw IllegalStateException("The payment for $productId was not made")
        }
        val purchase = Purchase(
            UUID.randomUUID().toString(), productId, null, UUID.randomUUID().toString(), null, Date(),
            UUID.randomUUID().toString(), null, product.price, product.currency, 1, PurchaseState.PAID, null, null, false,
        )
        handler.purchases.add(purchase)
        return purchase
    }
}

/** Confirms (consumes) a paid purchase; a purchase that the store did not sell as paid fails. */
class ConsumePurchaseBlock(val handler: PurchaseHandler, val purchaseId: String, continuation: Continuation<*>?) : SuspendBlock {
    override suspend fun invoke(): Any? {
        val index = handler.purchases.indexOfFirst { it.purchaseId == purchaseId && it.purchaseState == PurchaseState.PAID }
        if (index < 0) {
            throw IllegalStateException("No paid purchase $purchaseId")
        }
        val paid = handler.purchases[index]
        handler.purchases[index] = Purchase(
            paid.purchaseId, paid.productId, paid.productType, paid.invoiceId, paid.language, paid.purchaseTime, paid.orderId,
            paid.amountLabel, paid.amount, paid.currency, paid.quantity, PurchaseState.CONFIRMED, paid.developerPayload,
            paid.subscriptionToken, paid.sandbox,
        )
        return Unit
    }
}
