/*
 * Each success adds its products to the manager's details before the count drops, so the finishing
 * request reports only after every answered request's products are stored. For example, three
 * requests start the count at 3; after two answers it is 1, and the third answer brings it to 0
 * and finishes the sync.
 */
package callbacks;

import billing.IapTaskCallback;

import com.e1c.mobile.inappbilling.huawei.InAppPurchaseManagerImpl;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.entity.ProductInfoResult;

/**
 * Products of one price type that InAppPurchaseManagerImpl.syncPurchases asked for; the requests
 * share the count of those still running, and the last one to end finishes the sync.
 */
public final class ProductInfoSuccessListener implements OnSuccessListener<ProductInfoResult>
{
	public final InAppPurchaseManagerImpl manager;
	public final int kind;
	public final int[] running;

	public ProductInfoSuccessListener(InAppPurchaseManagerImpl manager, int kind, int[] running)
	{
		this.manager = manager;
		this.kind = kind;
		this.running = running;
	}

	@Override
	public void onSuccess(ProductInfoResult result)
	{
		if (manager.activity == null)
			return;
		IapTaskCallback.addProducts(manager, result);
		if (--running[0] == 0)
			IapTaskCallback.finishSync(manager);
	}
}
