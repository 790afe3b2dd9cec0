/*
 * Finishes one consume request: on success the product's receipt, which the purchase sync stored
 * under its id, is deleted, then the engine gets the result.
 */
package listeners;

import android.content.SharedPreferences;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.e1c.mobile.inappbilling.google.InAppPurchaseManagerImpl;

/**
 * Hears the store's answer to consuming a purchase (kind 0): a consumed product is no longer owned,
 * so its stored receipt goes; the engine is told either way.
 */
public final class UserActionJson implements ConsumeResponseListener {
    public final InAppPurchaseManagerImpl manager;
    public final int kind;
    public final String productId;

    public UserActionJson(InAppPurchaseManagerImpl manager, int kind, String productId) {
        this.manager = manager;
        this.kind = kind;
        this.productId = productId;
    }

    @Override
    public void onConsumeResponse(BillingResult result, String purchaseToken) {
        boolean success = result.getResponseCode() == 0;
        // On failure the receipt stays, so the product still counts as owned in storage.
        if (success) {
            SharedPreferences.Editor editor = manager.preferences.edit();
            editor.remove(productId);
            // Committed synchronously before the engine is told, so the engine never sees a
            // success while the receipt remains.
            editor.commit();
        }
        InAppPurchaseManagerImpl.NativeFinishConsume(manager.nativePointer, success);
    }
}
