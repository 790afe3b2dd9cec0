// Stand-in for Huawei In-App Purchases (com.huawei.hms.iap.entity), which no registry serves: only the
// members that the program calls.
package com.huawei.hms.iap.entity;

/** What the pay screen answered: 0 and the purchase with its signature, or another code and why. */
public class PurchaseResultInfo
{
	private final int returnCode;
	private final String inAppPurchaseData;
	private final String inAppDataSignature;
	private final String errMsg;

	public PurchaseResultInfo(int returnCode, String inAppPurchaseData, String inAppDataSignature, String errMsg)
	{
		this.returnCode = returnCode;
		this.inAppPurchaseData = inAppPurchaseData;
		this.inAppDataSignature = inAppDataSignature;
		this.errMsg = errMsg;
	}

	public int getReturnCode()
	{
		return returnCode;
	}

	public String getInAppPurchaseData()
	{
		return inAppPurchaseData;
	}

	public String getInAppDataSignature()
	{
		return inAppDataSignature;
	}

	public String getErrMsg()
	{
		return errMsg;
	}
}
