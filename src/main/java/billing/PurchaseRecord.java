/*
 * Immutable; purchaseTime is a long, as the store's purchase data gives it, and all three fields
 * are taken from that data.
 */
package billing;

/**
 * An owned purchase of the Huawei store as InAppPurchaseManagerImpl.isPurchaseOwned compares it with
 * the receipt being validated.
 */
public final class PurchaseRecord
{
	public final String productId;
	public final String purchaseToken;
	public final long purchaseTime;

	public PurchaseRecord(String productId, String purchaseToken, long purchaseTime)
	{
		this.productId = productId;
		this.purchaseToken = purchaseToken;
		this.purchaseTime = purchaseTime;
	}
}
