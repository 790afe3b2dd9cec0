// Stand-in for Huawei In-App Purchases (com.huawei.hms.iap.entity), which no registry serves: only the
// members that the program calls.
package com.huawei.hms.iap.entity;

import java.util.List;

public class OwnedPurchasesResult
{
	private final List<String> inAppPurchaseDataList;

	public OwnedPurchasesResult(List<String> inAppPurchaseDataList)
	{
		this.inAppPurchaseDataList = inAppPurchaseDataList;
	}

	/** The purchases, each an InAppPurchaseData JSON. */
	public List<String> getInAppPurchaseDataList()
	{
		return inAppPurchaseDataList;
	}
}
