// Stand-in for Huawei In-App Purchases (com.huawei.hms.iap.entity), which no registry serves: only the
// members that the program calls.
package com.huawei.hms.iap.entity;

public class OwnedPurchasesReq
{
	private int priceType;

	public int getPriceType()
	{
		return priceType;
	}

	public void setPriceType(int priceType)
	{
		this.priceType = priceType;
	}
}
