// Stand-in for Huawei In-App Purchases (com.huawei.hms.iap.entity), which no registry serves: only the
// members that the program calls.
package com.huawei.hms.iap.entity;

import java.util.ArrayList;
import java.util.List;

public class ProductInfoReq
{
	private int priceType;
	private List<String> productIds = new ArrayList<>();

	public int getPriceType()
	{
		return priceType;
	}

	public void setPriceType(int priceType)
	{
		this.priceType = priceType;
	}

	public List<String> getProductIds()
	{
		return productIds;
	}

	public void setProductIds(List<String> productIds)
	{
		this.productIds = productIds;
	}
}
