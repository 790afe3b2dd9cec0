/*
 * Checks that the manager is still attached, then updates the stored purchases and the cached
 * owned list before telling native code. Native code therefore hears of success only after the
 * consumed purchase is gone from both.
 */
package callbacks;

import com.e1c.mobile.inappbilling.huawei.InAppPurchaseManagerImpl;
import com.huawei.hmf.tasks.OnSuccessListener;

/**
 * The Huawei store consumed the purchase of the product (InAppPurchaseManagerImpl.queryConsumeProcess):
 * its stored purchase goes, and native code hears of the success.
 */
public final class ConsumeSuccessListener implements OnSuccessListener<Object>
{
	public final InAppPurchaseManagerImpl manager;
	public final int kind;
	public final String productId;

	public ConsumeSuccessListener(InAppPurchaseManagerImpl manager, int kind, String productId)
	{
		this.manager = manager;
		this.kind = kind;
		this.productId = productId;
	}

	@Override
	public void onSuccess(Object result)
	{
		if (manager.activity == null)
			return;
		// commit writes synchronously, so the removal is on disk before the success is reported.
		manager.purchasePrefs.edit().remove(productId).commit();
		// The owned purchases read before hold the consumed one: they are read again when needed.
		manager.ownedPurchases.clear();
		InAppPurchaseManagerImpl.NativeFinishConsume(manager.nativePtr, true);
	}
}
