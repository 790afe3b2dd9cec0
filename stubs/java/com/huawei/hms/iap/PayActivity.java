// Stand-in for Huawei In-App Purchases (com.huawei.hms.iap), which no registry serves: a plain billing
// stand-in that answers unpaid unless a test's own call sets it; only the members that the program calls.
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * The pay screen of the stand-in: it answers at once, unpaid (RETURN_CANCELED) unless a test has set
 * IapClient.paymentAccepted; a payment taken becomes an owned purchase, with an empty signature (the
 * stand-in has no signing key).
 */
public class PayActivity extends Activity
{
	static final String EXTRA_PRODUCT_ID = "productId";
	static final String EXTRA_RETURN_CODE = "returnCode";
	static final String EXTRA_PURCHASE_DATA = "inAppPurchaseData";
	static final String EXTRA_SIGNATURE = "inAppDataSignature";
	static final String EXTRA_ERROR = "errMsg";
	/**
	 * A cancel is coded 1 here, while the kit reports a canceled payment as
	 * OrderStatusCode.ORDER_STATE_CANCEL, a different value.
	 */
	static final int RETURN_CANCELED = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent answer = new Intent();
		com.huawei.hms.iap.entity.ProductInfo product = IapClient.product(getIntent().getStringExtra(EXTRA_PRODUCT_ID));
		if (IapClient.paymentAccepted && product != null)
		{
			try
			{
				JSONObject purchase = new JSONObject()
						.put("orderId", UUID.randomUUID().toString())
						.put("packageName", getPackageName())
						.put("productId", product.getProductId())
						.put("kind", product.getPriceType())
						.put("purchaseTime", System.currentTimeMillis())
						.put("purchaseState", 0)
						.put("purchaseToken", UUID.randomUUID().toString())
						.put("autoRenewing", product.getPriceType() == IapClient.PriceType.IN_APP_SUBSCRIPTION);
				synchronized (IapClient.ownedPurchases)
				{
					IapClient.ownedPurchases.add(purchase.toString());
				}
				answer.putExtra(EXTRA_RETURN_CODE, 0).putExtra(EXTRA_PURCHASE_DATA, purchase.toString()).putExtra(EXTRA_SIGNATURE, "");
				setResult(RESULT_OK, answer);
			}
			catch (JSONException e)
			{
				throw new IllegalStateException(e);
			}
		}
		else
		{
			answer.putExtra(EXTRA_RETURN_CODE, RETURN_CANCELED).putExtra(EXTRA_ERROR, "payment canceled");
			setResult(RESULT_CANCELED, answer);
		}
		finish();
	}
}
