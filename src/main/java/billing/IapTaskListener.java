/*
 * Each instance acts on one half only: kinds 1 and 3 on success, kinds 0 and 2 on failure, and the
 * other half does nothing. It reuses IapTaskCallback's static helpers.
 */
package billing;

import com.e1c.mobile.inappbilling.huawei.InAppPurchaseManagerImpl;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.entity.PurchaseIntentResult;

/**
 * Answers of the Huawei store to InAppPurchaseManagerImpl, by kind: 1 the store can be used, 3 the pay
 * screen is ready (it answers through App.onActivityResult, request 15001); failures: 0 the owned
 * purchases could not be read, 2 the subscriptions that syncPurchases asked for could not be read.
 */
public final class IapTaskListener implements OnSuccessListener<Object>, OnFailureListener
{
	public final InAppPurchaseManagerImpl manager;
	public final int kind;

	public IapTaskListener(InAppPurchaseManagerImpl manager, int kind)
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
			case 1:
				// The preferences are opened before readiness is reported, so purchasePrefs is set
				// before native code hears that setup finished.
				IapTaskCallback.openPurchases(manager);
				manager.billingReady = true;
				InAppPurchaseManagerImpl.NativeOnBillingSetupFinished(manager.nativePtr);
				break;
			case 3:
				// onActivityResult answers the manager that opened the pay screen.
				InAppPurchaseManagerImpl.instance = manager;
				((PurchaseIntentResult)result).getStatus().startResolutionForResult(manager.activity, 15001);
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
			case 0:
				InAppPurchaseManagerImpl.NativeReceiptValidationFinish(manager.nativePtr, false);
				break;
			case 2:
				// A failed request still ends the sync, reporting the purchases stored on the
				// device.
				IapTaskCallback.finishSync(manager);
				break;
		}
	}
}
