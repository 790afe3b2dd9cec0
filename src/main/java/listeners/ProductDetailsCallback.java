/*
 * Serves both steps of a purchase sync: the same object takes the product details reply and then
 * the owned-purchases reply that it triggers, and each path ends by reporting a list of owned
 * products to the engine.
 */
package listeners;

import android.content.SharedPreferences;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.e1c.mobile.inappbilling.google.InAppPurchaseManagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Syncs the products of one type with the store: keeps the details the store gives, then asks for
 * the owned purchases of that type, stores each bought one's receipt, acknowledges or consumes it
 * when asked, and tells the engine which products are owned.
 */
public final class ProductDetailsCallback implements ProductDetailsResponseListener, PurchasesResponseListener {
    public final InAppPurchaseManagerImpl manager;
    public final String productType;
    public final boolean acknowledge;
    public final boolean consume;

    public ProductDetailsCallback(InAppPurchaseManagerImpl manager, String productType, boolean acknowledge, boolean consume) {
        this.manager = manager;
        this.productType = productType;
        this.acknowledge = acknowledge;
        this.consume = consume;
    }

    @Override
    public void onProductDetailsResponse(BillingResult result, List<ProductDetails> details) {
        // Failure or a released client ends the sync at once with an empty list, so the engine is
        // never left waiting.
        if (result.getResponseCode() != 0 || manager.billingClient == null) {
            InAppPurchaseManagerImpl.NativeOnSyncPurchasesFinished(manager.nativePointer, new String[0]);
            return;
        }
        for (ProductDetails productDetails : details) {
            // Keyed by product id; a later entry for the same id replaces the earlier one.
            manager.productDetailsCache.put(productDetails.getProductId(), productDetails);
        }
        // This object is the listener, so onQueryPurchasesResponse follows.
        manager.billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(productType).build(), this);
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
        ArrayList<String> owned = new ArrayList<>();
        if (result.getResponseCode() == 0) {
            SharedPreferences.Editor editor = manager.preferences.edit();
            for (Purchase purchase : purchases) {
                // Purchases in any other state are neither stored nor reported as owned.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    for (String productId : purchase.getProducts()) {
                        // The receipt is the purchase JSON followed directly by its signature; a
                        // purchase of several products stores it under each id.
                        editor.putString(productId, purchase.getOriginalJson() + purchase.getSignature());
                        owned.add(productId);
                    }
                }
            }
            // commit writes synchronously, so the receipts are stored before any acknowledge or
            // consume can change them.
            editor.commit();
            for (String productId : owned) {
                // An unacknowledged product is acknowledged first, with consume passed along; one
                // that is already acknowledged, or any product when acknowledge is off, is
                // consumed directly when consume is set.
                if (acknowledge && !manager.checkAcknowledged(productId)) {
                    manager.queryAcknowledgeProcess(productId, consume);
                } else if (consume) {
                    manager.queryConsumeProcess(productId);
                }
            }
        }
        // A failed query reports an empty list.
        InAppPurchaseManagerImpl.NativeOnSyncPurchasesFinished(manager.nativePointer, owned.toArray(new String[0]));
    }
}
