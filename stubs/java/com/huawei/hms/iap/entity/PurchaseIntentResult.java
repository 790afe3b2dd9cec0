// Stand-in for Huawei In-App Purchases (com.huawei.hms.iap.entity), which no registry serves: only the
// members that the program calls.
package com.huawei.hms.iap.entity;

import com.huawei.hms.api.Status;

public class PurchaseIntentResult
{
	private final Status status;

	public PurchaseIntentResult(Status status)
	{
		this.status = status;
	}

	/** Opens the pay screen. */
	public Status getStatus()
	{
		return status;
	}
}
