/*
 * Holds a purchase as decoded from JSON and converts it to the Purchase model. Every field is
 * nullable with a null default, so absent keys decode to null. toPurchase then fills in defaults,
 * parses the time text and turns the state enum into an integer code.
 */
package welritec.purchase

import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.serialization.Serializable
import model.Purchase
import products.ProductType

@Serializable
data class PurchaseJson(
    val purchaseId: String? = null,
    val productId: String? = null,
    val productType: ProductType? = null,
    val invoiceId: String? = null,
    val language: String? = null,
    val purchaseTime: String? = null,
    val orderId: String? = null,
    val amountLabel: String? = null,
    val amount: Int? = null,
    val currency: String? = null,
    val quantity: Int? = null,
    val purchaseState: PurchaseStateJson? = null,
    val developerPayload: String? = null,
) {
    /**
     * Most fields pass through unchanged. A null productId becomes an empty string, and a null
     * productType becomes 0.
     */
    fun toPurchase(): Purchase {
        return Purchase(
            purchaseId = purchaseId,
            productId = productId ?: "",
            productType = productType?.typeCode() ?: 0,
            invoiceId = invoiceId,
            language = language,
            purchaseTime = purchaseTime?.let {
                // Locale.US keeps parsing independent of the device locale. Text whose start does
                // not match the pattern makes parse throw ParseException, which escapes from
                // toPurchase.
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).parse(
                    it
                )
            },
            orderId = orderId,
            amountLabel = amountLabel,
            amount = amount,
            currency = currency,
            quantity = quantity,
            // A missing state is reported as 0.
            purchaseState = when (purchaseState) {
                // Codes follow the order of the branches from 1 to 9, so Pending maps to 5.
                PurchaseStateJson.Purchased -> 1
                PurchaseStateJson.Canceled -> 2
                PurchaseStateJson.Declined -> 3
                PurchaseStateJson.Expired -> 4
                PurchaseStateJson.Pending -> 5
                PurchaseStateJson.ProcessedBefore -> 6
                PurchaseStateJson.RejectedDueToPause -> 7
                PurchaseStateJson.Undefined -> 8
                PurchaseStateJson.Failed -> 9
                null -> 0
            },
            developerPayload = developerPayload
        )
    }

    /**
     * The serialization plugin adds serializer() to this companion.
     */
    companion object
}
