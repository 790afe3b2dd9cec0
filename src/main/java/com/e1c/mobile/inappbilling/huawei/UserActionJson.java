/*
 * Snapshot of one store product: the constructor reads each ProductInfo getter once into a final
 * field, so the object never changes and keeps no reference to the ProductInfo it came from.
 */
package com.e1c.mobile.inappbilling.huawei;

import com.huawei.hms.iap.entity.ProductInfo;

/**
 * A product of the Huawei store as InAppPurchaseManagerImpl keeps it and hands it to native code
 * (NativeQueryPurchases, read back through getProductDetails...).
 */
public final class UserActionJson
{
	public final String id;
	public final String title;
	public final String description;
	public final String price;
	/**
	 * Kept as the long the store reports; nothing here converts it to or from the price string.
	 */
	public final long priceAmountMicros;
	public final String currencyCode;
	public final int priceType;

	public UserActionJson(ProductInfo info)
	{
		id = info.getProductId();
		title = info.getProductName();
		description = info.getProductDesc();
		price = info.getPrice();
		priceAmountMicros = info.getMicrosPrice();
		currencyCode = info.getCurrency();
		priceType = info.getPriceType();
	}
}
