// Stand-in for Huawei In-App Purchases (com.huawei.hms.iap.entity), which no registry serves: only the
// members that the program calls.
package com.huawei.hms.iap.entity;

import java.util.List;

public class ProductInfoResult
{
	private final List<ProductInfo> productInfoList;

	public ProductInfoResult(List<ProductInfo> productInfoList)
	{
		this.productInfoList = productInfoList;
	}

	public List<ProductInfo> getProductInfoList()
	{
		return productInfoList;
	}
}
