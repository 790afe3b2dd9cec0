// Stand-in for Huawei In-App Purchases (com.huawei.hms.iap), which no registry serves: a plain billing
// stand-in that answers unpaid unless a test's own call sets it; only the members that the program calls.
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.api.Status;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The store of the stand-in: its products and the user's owned purchases (empty until a test adds
 * them), and the pay screen (PayActivity), which takes no payment unless a test sets paymentAccepted.
 */
public class IapClient
{
	public static final class PriceType
	{
		public static final int IN_APP_CONSUMABLE = 0;
		public static final int IN_APP_NONCONSUMABLE = 1;
		public static final int IN_APP_SUBSCRIPTION = 2;
	}

	/** The store's products. */
	public static final List<ProductInfo> products = new ArrayList<>();
	/** The user's purchases, each an InAppPurchaseData JSON. */
	public static final List<String> ownedPurchases = new ArrayList<>();
	/** Whether the pay screen takes the payment: false (unpaid) unless a test's own call sets it. */
	public static boolean paymentAccepted;
	/** Whether the store can be used here (the user signed in, the country served). */
	public static boolean envReady = true;

	private final Activity activity;

	IapClient(Activity activity)
	{
		this.activity = activity;
	}

	static ProductInfo product(String productId)
	{
		synchronized (products)
		{
			for (ProductInfo p : products)
				if (p.getProductId().equals(productId))
					return p;
		}
		return null;
	}

	public Task<Void> isEnvReady()
	{
		// The failure holds a plain IllegalStateException here; the kit's IAP calls fail with an
		// IapApiException that carries a status code.
		return envReady ? Task.<Void>succeeded(null) : Task.<Void>failed(new IllegalStateException("the store can't be used here"));
	}

	public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req)
	{
		List<ProductInfo> found = new ArrayList<>();
		for (String id : req.getProductIds())
		{
			ProductInfo p = product(id);
			if (p != null && p.getPriceType() == req.getPriceType())
				found.add(p);
		}
		// Products come only from the static list that a test fills, not from the store's server,
		// so with an empty list every query succeeds with no products.
		return Task.succeeded(new ProductInfoResult(found));
	}

	public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req)
	{
		ProductInfo p = product(req.getProductId());
		if (p == null || p.getPriceType() != req.getPriceType())
			return Task.failed(new IllegalArgumentException("no such product: " + req.getProductId()));
		Intent pay = new Intent(activity, PayActivity.class).putExtra(PayActivity.EXTRA_PRODUCT_ID, p.getProductId());
		return Task.succeeded(new PurchaseIntentResult(new Status(pay)));
	}

	/**
	 * Returns Task<Void> here, where the kit's consume call gives a ConsumeOwnedPurchaseResult.
	 */
	public Task<Void> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req)
	{
		synchronized (ownedPurchases)
		{
			for (Iterator<String> it = ownedPurchases.iterator(); it.hasNext(); )
			{
				try
				{
					InAppPurchaseData data = new InAppPurchaseData(it.next());
					if (data.getPurchaseToken().equals(req.getPurchaseToken()))
					{
						it.remove();
						return Task.succeeded(null);
					}
				}
				catch (JSONException ignored)
				{
				}
			}
		}
		return Task.failed(new IllegalArgumentException("not owned: " + req.getPurchaseToken()));
	}

	public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req)
	{
		List<String> found = new ArrayList<>();
		synchronized (ownedPurchases)
		{
			for (String json : ownedPurchases)
			{
				try
				{
					ProductInfo p = product(new InAppPurchaseData(json).getProductId());
					if (p != null && p.getPriceType() == req.getPriceType())
						found.add(json);
				}
				catch (JSONException ignored)
				{
				}
			}
		}
		return Task.succeeded(new OwnedPurchasesResult(found));
	}

	/** The purchase records of subscriptions: their purchases here. */
	public Task<OwnedPurchasesResult> obtainOwnedPurchaseRecord(OwnedPurchasesReq req)
	{
		return obtainOwnedPurchases(req);
	}

	public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent intent)
	{
		return new PurchaseResultInfo(intent.getIntExtra(PayActivity.EXTRA_RETURN_CODE, PayActivity.RETURN_CANCELED),
				intent.getStringExtra(PayActivity.EXTRA_PURCHASE_DATA), intent.getStringExtra(PayActivity.EXTRA_SIGNATURE),
				intent.getStringExtra(PayActivity.EXTRA_ERROR));
	}
}
