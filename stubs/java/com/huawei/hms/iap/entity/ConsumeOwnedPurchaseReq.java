// Stand-in for Huawei In-App Purchases (com.huawei.hms.iap.entity), which no registry serves: only the
// members that the program calls.
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseReq
{
	private String purchaseToken;

	public String getPurchaseToken()
	{
		return purchaseToken;
	}

	public void setPurchaseToken(String purchaseToken)
	{
		this.purchaseToken = purchaseToken;
	}
}
