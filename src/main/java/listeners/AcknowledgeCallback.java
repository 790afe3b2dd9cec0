/*
 * Completes one acknowledge request for the engine and, if asked, chains the consume of the same
 * product.
 */
package listeners;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.e1c.mobile.inappbilling.google.InAppPurchaseManagerImpl;

/**
 * Hears the store's answer to acknowledging a purchase and tells the engine; an acknowledged
 * purchase that is to be consumed after is consumed next.
 */
public final class AcknowledgeCallback implements AcknowledgePurchaseResponseListener {
    public final InAppPurchaseManagerImpl manager;
    public final boolean consumeAfter;
    public final String productId;
    public final Purchase purchase;

    public AcknowledgeCallback(InAppPurchaseManagerImpl manager, boolean consumeAfter, String productId, Purchase purchase) {
        this.manager = manager;
        this.consumeAfter = consumeAfter;
        this.productId = productId;
        this.purchase = purchase;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult result) {
        // Response code 0 is the billing library's OK; any other code counts as failure.
        boolean success = result.getResponseCode() == 0;
        // The engine hears the acknowledge result before any consume starts.
        InAppPurchaseManagerImpl.NativeFinishAcknowledge(manager.nativePointer, success);
        // A failed acknowledge never consumes, so the purchase stays both unacknowledged and
        // unconsumed.
        if (success && consumeAfter) {
            manager.queryConsumeProcess(productId);
        }
    }
}
