// Stand-in for Huawei In-App Purchases (com.huawei.hms.iap.entity), which no registry serves: only the
// members that the program calls.
package com.huawei.hms.iap.entity;

/** A product of the store; its price both as text and in millionths of the currency unit. */
public class ProductInfo
{
	private final String productId;
	private final int priceType;
	private final String productName;
	private final String productDesc;
	private final String price;
	private final long microsPrice;
	private final String currency;

	public ProductInfo(String productId, int priceType, String productName, String productDesc, String price, long microsPrice, String currency)
	{
		this.productId = productId;
		this.priceType = priceType;
		this.productName = productName;
		this.productDesc = productDesc;
		this.price = price;
		this.microsPrice = microsPrice;
		this.currency = currency;
	}

	public String getProductId()
	{
		return productId;
	}

	public int getPriceType()
	{
		return priceType;
	}

	public String getProductName()
	{
		return productName;
	}

	public String getProductDesc()
	{
		return productDesc;
	}

	public String getPrice()
	{
		return price;
	}

	public long getMicrosPrice()
	{
		return microsPrice;
	}

	public String getCurrency()
	{
		return currency;
	}
}
