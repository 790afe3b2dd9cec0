/*
 * running is a one-element array shared with the success listeners of the same sync, so every
 * decrement is seen by all. The sync ends once whichever request comes last drops it to 0.
 */
package callbacks;

import billing.IapTaskCallback;

import com.e1c.mobile.inappbilling.huawei.InAppPurchaseManagerImpl;
import com.huawei.hmf.tasks.OnFailureListener;

/**
 * A product request of InAppPurchaseManagerImpl.syncPurchases failed: it counts as ended, and the last
 * request to end finishes the sync (see ProductInfoSuccessListener).
 */
public final class ProductInfoFailureListener implements OnFailureListener
{
	public final InAppPurchaseManagerImpl manager;
	public final int[] running;

	public ProductInfoFailureListener(InAppPurchaseManagerImpl manager, int[] running)
	{
		this.manager = manager;
		this.running = running;
	}

	@Override
	public void onFailure(Exception e)
	{
		// A detached manager skips the decrement too.
		if (manager.activity == null)
			return;
		if (--running[0] == 0)
			IapTaskCallback.finishSync(manager);
	}
}
