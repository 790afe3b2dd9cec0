// Stand-in for Huawei In-App Purchases (com.huawei.hms.iap.entity), which no registry serves: only the
// members that the program calls.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase, read from its JSON. */
public class InAppPurchaseData
{
	private final JSONObject json;

	public InAppPurchaseData(String purchaseData) throws JSONException
	{
		json = new JSONObject(purchaseData);
	}

	public String getOrderID()
	{
		return json.optString("orderId");
	}

	public String getPackageName()
	{
		return json.optString("packageName");
	}

	public String getProductId()
	{
		return json.optString("productId");
	}

	public long getPurchaseTime()
	{
		return json.optLong("purchaseTime");
	}

	/** 0 when purchased. */
	public int getPurchaseState()
	{
		return json.optInt("purchaseState", -1);
	}

	public String getPurchaseToken()
	{
		return json.optString("purchaseToken");
	}

	public boolean isAutoRenewing()
	{
		return json.optBoolean("autoRenewing");
	}
}
