/*
 * Failure callback of a Huawei in-app purchase request: when the store task fails, the native side
 * finishes the purchase of the held product as unsuccessful, with the exception's message as its
 * error text.
 */
package callbacks;

import com.e1c.mobile.inappbilling.huawei.InAppPurchaseManagerImpl;
import com.e1c.mobile.inappbilling.huawei.UserActionJson;
import com.huawei.hmf.tasks.OnFailureListener;

/** The Huawei store could not open the pay screen for the product: the purchase ends unpaid. */
public final class PurchaseIntentFailureListener implements OnFailureListener
{
	public final InAppPurchaseManagerImpl manager;
	public final UserActionJson product;

	public PurchaseIntentFailureListener(InAppPurchaseManagerImpl manager, UserActionJson product)
	{
		this.manager = manager;
		this.product = product;
	}

	@Override
	public void onFailure(Exception e)
	{
		// With no activity the failure is dropped, and native code is not called at all for this
		// product.
		if (manager.activity == null)
			return;
		// Sends false for product.id, with null and an empty string array in place of purchase
		// data.
		InAppPurchaseManagerImpl.NativeFinishPurchase(manager.nativePtr, false, product.id, null, new String[0], e.getMessage());
	}
}
