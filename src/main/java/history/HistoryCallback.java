/*
 * Refreshes the manager's cached purchase history from a store reply, then ends the engine's
 * pending receipt check with the answer the manager computes.
 */
package history;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.e1c.mobile.inappbilling.google.InAppPurchaseManagerImpl;

import java.util.List;

/**
 * Hears the store's purchase history (kind 3) for a receipt check: the records are kept, and the
 * engine is told whether the receipt being checked is one of them.
 */
public final class HistoryCallback implements PurchaseHistoryResponseListener {
    public final int kind;
    public final InAppPurchaseManagerImpl manager;

    public HistoryCallback(int kind, InAppPurchaseManagerImpl manager) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public void onPurchaseHistoryResponse(BillingResult result, List<PurchaseHistoryRecord> records) {
        // Only a successful reply with records replaces the cache, and then replaces it wholly; on
        // failure the earlier records stay.
        if (result.getResponseCode() == 0 && records != null) {
            manager.purchaseHistoryRecords.clear();
            manager.purchaseHistoryRecords.addAll(records);
        }
        // Runs on every reply, so the engine's check always finishes, even when the query failed.
        InAppPurchaseManagerImpl.NativeReceiptValidationFinish(manager.nativePointer, manager.isCurrentPurchaseInHistory());
    }
}
