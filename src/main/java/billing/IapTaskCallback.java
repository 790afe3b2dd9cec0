/*
 * Each instance acts on one half only: kinds 0 and 2 on success, kinds 1 and 3 on failure, and the
 * other half does nothing. IapTaskListener and the product listeners also call the static helpers,
 * so openPurchases, addProducts and finishSync are the shared steps of setup and sync.
 */
package billing;

import com.e1c.mobile.inappbilling.huawei.InAppPurchaseManagerImpl;
import com.e1c.mobile.inappbilling.huawei.UserActionJson;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoResult;

/**
 * Answers of the Huawei store to InAppPurchaseManagerImpl, by kind: 0 the owned purchases that
 * validatePurchaseReceiptOld checks the receipt against, 2 the subscriptions that syncPurchases asked
 * for; failures: 1 the store can't be used, 3 a consume failed.
 */
public final class IapTaskCallback implements OnSuccessListener<Object>, OnFailureListener
{
	public final InAppPurchaseManagerImpl manager;
	public final int kind;

	public IapTaskCallback(InAppPurchaseManagerImpl manager, int kind)
	{
		this.manager = manager;
		this.kind = kind;
	}

	@Override
	public void onSuccess(Object result)
	{
		// A manager disposed of meanwhile hears nothing.
		if (manager.activity == null)
			return;
		switch (kind)
		{
			case 0:
				// Cleared first, so the list holds only this answer and not purchases from an
				// earlier query.
				manager.ownedPurchases.clear();
				for (String json : ((OwnedPurchasesResult)result).getInAppPurchaseDataList())
				{
					InAppPurchaseData data = InAppPurchaseManagerImpl.parsePurchaseData(json);
					// Purchase data for which parsePurchaseData returns null is skipped.
					if (data != null)
						manager.ownedPurchases.add(new PurchaseRecord(data.getProductId(), data.getPurchaseToken(), data.getPurchaseTime()));
				}
				// Sent after the list is rebuilt, since isPurchaseOwned compares against it.
				InAppPurchaseManagerImpl.NativeReceiptValidationFinish(manager.nativePtr, manager.isPurchaseOwned());
				break;
			case 2:
				addProducts(manager, (ProductInfoResult)result);
				finishSync(manager);
				break;
		}
	}

	@Override
	public void onFailure(Exception e)
	{
		if (manager.activity == null)
			return;
		switch (kind)
		{
			case 1:
				// The purchases stored on the device stay readable without the store.
				openPurchases(manager);
				// The store is marked not ready, yet setup is still reported as finished, so
				// native code hears an end either way.
				manager.billingReady = false;
				InAppPurchaseManagerImpl.NativeOnBillingSetupFinished(manager.nativePtr);
				break;
			case 3:
				InAppPurchaseManagerImpl.NativeFinishConsume(manager.nativePtr, false);
				break;
		}
	}

	/** The purchases bought through this manager: product id to purchase data and signature. */
	public static void openPurchases(InAppPurchaseManagerImpl manager)
	{
		// Mode 0 is MODE_PRIVATE; the name adds a fixed suffix to the package name, so each app
		// gets its own file.
		manager.purchasePrefs = manager.activity.getSharedPreferences(
				manager.activity.getApplicationContext().getPackageName() + "_hmsPurchasesInfo", 0);
	}

	public static void addProducts(InAppPurchaseManagerImpl manager, ProductInfoResult result)
	{
		// put replaces an earlier entry for the same product id, so the latest details win.
		for (ProductInfo info : result.getProductInfoList())
			manager.productDetails.put(info.getProductId(), new UserActionJson(info));
	}

	/** Ends a sync: the products whose purchases are stored on the device go to native code. */
	public static void finishSync(InAppPurchaseManagerImpl manager)
	{
		// The stored keys are the product ids; purchasePrefs must already have been set by
		// openPurchases.
		String[] owned = manager.purchasePrefs.getAll().keySet().toArray(new String[0]);
		InAppPurchaseManagerImpl.NativeOnSyncPurchasesFinished(manager.nativePtr, owned);
	}
}
