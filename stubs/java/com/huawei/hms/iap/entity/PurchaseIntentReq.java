// Stand-in for Huawei In-App Purchases (com.huawei.hms.iap.entity), which no registry serves: only the
// members that the program calls.
package com.huawei.hms.iap.entity;

public class PurchaseIntentReq
{
	private String productId;
	private int priceType;

	public String getProductId()
	{
		return productId;
	}

	public void setProductId(String productId)
	{
		this.productId = productId;
	}

	public int getPriceType()
	{
		return priceType;
	}

	public void setPriceType(int priceType)
	{
		this.priceType = priceType;
	}
}
