/*
 * Billing connection listener for one purchase manager. When setup ends while the manager still
 * holds an activity, native code is told through nativePointer whatever the result; with no
 * activity the manager is disposed and native code hears nothing. A later disconnect is ignored.
 */
package setup;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.e1c.mobile.inappbilling.google.InAppPurchaseManagerImpl;

/**
 * Hears the end of the billing client's connection (kind 15). A connected client opens the store of
 * purchases ("<package>_purchasesInfo"); the engine is told either way. A manager already disposed
 * lets the client go.
 */
public final class BluetoothStateManager implements BillingClientStateListener {
    public final int kind;
    public final InAppPurchaseManagerImpl manager;

    public BluetoothStateManager(int kind, InAppPurchaseManagerImpl manager) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        Activity activity = manager.activity;
        if (activity != null) {
            // Response code 0 is the billing library's OK; any other code still reaches native
            // code but leaves the preferences as they were.
            if (result.getResponseCode() == 0) {
                manager.preferences = activity.getSharedPreferences(activity.getApplicationContext().getPackageName() + "_purchasesInfo", Context.MODE_PRIVATE);
            }
            InAppPurchaseManagerImpl.NativeOnBillingSetupFinished(manager.nativePointer);
        } else {
            manager.dispose();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
    }
}
