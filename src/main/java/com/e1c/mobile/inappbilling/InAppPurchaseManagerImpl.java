/*
 * Bridges a native caller to the Play Billing client, with results returned through the static
 * native methods and the native handle given at creation. The constructor connects to the billing
 * service, and on success opens two SharedPreferences files: one caches SkuDetails JSON per SKU,
 * the other keeps owned receipts (purchase JSON immediately followed by its signature) per SKU.
 * Purchase, acknowledge, consume and detail requests go to the billing client, and their outcomes
 * come back through callback objects or through d. Call order matters: construct, wait for
 * NativeTaskFinish, then call the @Keep methods, and call dispose last.
 */
package com.e1c.mobile.inappbilling;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import app.billing.inapp.callbacks.AcknowledgeCallback;
import app.billing.inapp.callbacks.ConsumeCallback;
import app.billing.inapp.callbacks.PurchaseHistoryCallback;
import app.billing.inapp.callbacks.SkuDetailsCallback;

import b.a.a.a.b0;
import b.a.a.a.b_2;
import b.a.a.a.c0;
import b.a.a.a.c_2;
import b.a.a.a.d;
import b.a.a.a.e;
import b.a.a.a.e0;
import b.a.a.a.f;
import b.a.a.a.f0;
import b.a.a.a.g0;
import b.a.a.a.h;
import b.a.a.a.j;
import b.a.a.a.k;
import b.a.a.a.k0;
import b.a.a.a.m;
import b.a.a.a.p0;
import b.a.a.a.q0;
import b.a.a.a.s;
import b.a.a.a.v;
import b.a.a.a.x;
import b.a.a.a.y;
import b.a.a.a.z;
import b.c.b.c.e.g;
import b.c.b.c.h.i.a_2;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseManagerImpl implements h {

	/**
	 * Returns null, and never builds a billing client, when g.c(activity, 12451000) is nonzero;
	 * otherwise it returns a new manager whose setup finishes asynchronously.
	 */
	@Keep
	public static InAppPurchaseManagerImpl getInstance(long nativeHandle, Activity activity) {
		// Reads the availability class's static field before the check.
		int availabilityVersion = b.c.b.c.e.f.e;
		if (g.c(activity, 12451000) == 0) {
			return new InAppPurchaseManagerImpl(nativeHandle, activity);
		} else {
			return null;
		}
	}

	/**
	 * Starts the service connection by hand on the client c_2, which receives this object as its h
	 * listener, so purchase updates reach d. The local listener is called exactly once on every
	 * path shown here: at once for the early exits, and later through bc.h when binding succeeds.
	 */
	public InAppPurchaseManagerImpl(long nativeHandle, Activity activity) {
		this.nativeHandle = nativeHandle;
		this.activity = activity;

		billingClient = new c_2(true, activity, this);

		d listener = new d() {
			// Only result code 0 opens the preference files, so methods that read purchasesPrefs
			// or ownedPurchasesPrefs need setup to have ended with code 0. NativeTaskFinish is
			// still sent on failure, so the native side is never left waiting.
			@Override
			public void a(@NonNull f billingResult) {
				if (InAppPurchaseManagerImpl.this.activity != null) {
					if(billingResult.a == 0) {
						// For an application package p, the files are p_purchasesInfo for cached
						// SKU details and p_ownedPurchasesInfo for owned receipts.
						purchasesPrefs = InAppPurchaseManagerImpl.this.activity.getSharedPreferences(InAppPurchaseManagerImpl.this.activity.getApplicationContext().getPackageName() + "_purchasesInfo", Context.MODE_PRIVATE );
						ownedPurchasesPrefs = InAppPurchaseManagerImpl.this.activity.getSharedPreferences(InAppPurchaseManagerImpl.this.activity.getApplicationContext().getPackageName() + "_ownedPurchasesInfo", Context.MODE_PRIVATE);
					}
					NativeTaskFinish(InAppPurchaseManagerImpl.this.nativeHandle);
				} else {
					// An activity of null means dispose already ran, so the late result is dropped
					// and the client is closed instead of reported.
					dispose();
				}
			}
		};

		c_2 bc = (c_2)billingClient;

		// A client that is already connected reports s.m at once, without binding again.
		if (bc.a()) {
			a_2.c("BillingClient", "Service connection is valid. No need to re-initialize.");
			listener.a(s.m);
		} else {
			// State values used here: 1 while connecting, 3 after dispose closed the client, and 0
			// when idle after a failed bind.
			int i = bc.a;
			if (i == 1) {
				a_2.f("BillingClient", "Client is already in the process of connecting to billing service.");
				listener.a(s.d);
			} else {
				if (i == 3) {
					a_2.f("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
					listener.a(s.n);
				} else {
					// Switches to the connecting state before binding, so a second start during
					// the bind takes the state-1 branch.
					bc.a = 1;
					x broadcastManager = bc.d;
					y receiver = broadcastManager.b_4;
					Context context = broadcastManager.a;
					IntentFilter intentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
					// The flag guards the receiver registration, so repeated setup never registers
					// the same receiver twice.
					if (!receiver.b_4) {
						context.registerReceiver(receiver.c.b_4, intentFilter);
						receiver.b_4 = true;
					}

					a_2.c("BillingClient", "Starting in-app billing setup.");
					// The connection object holds the listener and reports the setup result once
					// the service connects.
					bc.h = bc.new a_2(listener, null);
					Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
					intent.setPackage("com.android.vending");
					// Only the first resolved service is considered.
					List<ResolveInfo> queryIntentServices = bc.f.getPackageManager().queryIntentServices(intent, 0);
					if (queryIntentServices != null && !queryIntentServices.isEmpty()) {
						ResolveInfo resolveInfo = queryIntentServices.get( 0);
						ServiceInfo serviceInfo = resolveInfo.serviceInfo;

						if (serviceInfo != null) {
							String servicePackage = serviceInfo.packageName;
							String serviceName = serviceInfo.name;
							// Binds only to a service from the com.android.vending package with a
							// non-null class name; any other match falls through to the failure
							// path below.
							if ("com.android.vending".equals(servicePackage) && serviceName != null) {
								ComponentName componentName = new ComponentName(servicePackage, serviceName);
								Intent intent2 = new Intent(intent);
								intent2.setComponent(componentName);
								intent2.putExtra("playBillingLibraryVersion", bc.b_4);
								// A successful bindService returns here and leaves the result to
								// the connection callback; every failed path continues below.
								if (bc.f.bindService(intent2, bc.h, 1)) {
									a_2.c("BillingClient", "Service was bonded successfully.");
									return;
								}
								a_2.f("BillingClient", "Connection to Billing service is blocked.");
							}else {
								a_2.f("BillingClient", "The device doesn't have valid Play Store.");
							}
						}
					}
					// Resets to idle so a later setup attempt can run, then reports s.c.
					bc.a = 0;
					a_2.c("BillingClient", "Billing service unavailable on device.");
					listener.a(s.c);
				}
			}
		}
	}

	public SharedPreferences purchasesPrefs;
	public SharedPreferences ownedPurchasesPrefs;

	public Purchase lastPurchase;


	public List<PurchaseHistoryRecord> purchaseHistory;
	/**
	 * Returns true when the cached history holds a record with the same product id, token and
	 * purchase time as lastPurchase. It returns false when either field is null.
	 */
	public boolean isLastPurchaseInHistory(){
		if(purchaseHistory != null && lastPurchase != null){
			for (PurchaseHistoryRecord item : purchaseHistory){
				if(item.c.optString("productId").compareTo(lastPurchase.c()) == 0) {
					// A history record's token is read from "token" first, and from
					// "purchaseToken" when that key is absent.
					if (item.c.optString("token", item.c.optString("purchaseToken")).compareTo(lastPurchase.b()) == 0) {
						// All three fields must match. A record with the same product and token
						// but a different purchaseTime does not count.
						if (item.c.optLong("purchaseTime") == lastPurchase.c.optLong("purchaseTime")) {
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	public static native void NativeFinishAcknowledge(long nativePtr, boolean success);
	public static native void NativeFinishConsume(long nativePtr, boolean success);
	public static native void NativeFinishPurchase(long nativePtr, boolean success, String InAppId, String receipt, String[] transactionData, String error);
	public static native void NativeReceiptValidationFinish(long nativePtr, boolean isUnique);
	public static native void NativeQueryPurchases(long nativePtr, SkuDetails[] skuDetails);
	public static native void NativeTaskFinish(long nativePtr);

	public long nativeHandle;
	public Activity activity;

	public b_2 billingClient;

	/**
	 * The static getters read single fields, for the native side, from a Purchase's or SkuDetails'
	 * JSON. A missing key gives org.json's defaults: false, 0 or "".
	 */
	@Keep
	public static boolean isAutoRenewing(Purchase purchase){
		return purchase.c.optBoolean("autoRenewing");
	}

	@Keep
	public static String getDescription(SkuDetails skuDetails){
		return skuDetails.b.optString("description");
	}

	@Keep
	public static String getOrderId(Purchase purchase){
		return purchase.c.optString("orderId");
	}

	@Keep
	public static String getPackageName(Purchase purchase){
		return purchase.c.optString("packageName");
	}

	/**
	 * The amount is in micros, so a price of 1.99 reads as 1990000.
	 */
	@Keep
	public static long getPriceAmountMicros(SkuDetails skuDetails){
		return skuDetails.b.optLong("price_amount_micros");
	}

	@Keep
	public static String getPriceCurrencyCode(SkuDetails skuDetails){
		return skuDetails.b.optString("price_currency_code");
	}

	@Keep
	public static int getPurchaseState(Purchase purchase){
		return purchase.a();
	}

	@Keep
	public static long getPurchaseTime(Purchase purchase){
		return purchase.c.optLong("purchaseTime");
	}

	@Keep
	public static String getPurchaseToken(Purchase purchase){
		return purchase.b();
	}

	@Keep
	public static String getSku(Purchase purchase){
		return purchase.c();
	}

	@Keep
	public static String getSku(SkuDetails skuDetails){
		return skuDetails.a();
	}

	@Keep
	public static String getTitle(SkuDetails skuDetails){
		return skuDetails.b.optString("title");
	}

	/**
	 * Parses the stored receipt form (JSON followed by signature) and checks the signature against
	 * a Base64 X.509 RSA key.
	 */
	@Keep
	public boolean validatePurchaseReceipt(String purchaseData, String publicKey){
		final Purchase purchase = parsePurchase(purchaseData);
		return verifySignature(purchase, publicKey);
	}

	/**
	 * After dispose, billingClient, activity and nativeHandle are cleared. Methods that call
	 * billingClient.a() directly need a live client, while purchasesSupported checks for null.
	 */
	@Keep
	public void dispose(){
		if(billingClient != null){
			c_2 bc = (c_2) billingClient;
			// Ends the connection to the billing service.
			try {
				bc.d.a();
				c_2.a_2 connection = bc.h;
				if (connection != null) {
					// Clears the connection's listener and sets its flag under its lock, so a
					// setup result arriving after dispose is not delivered through it.
					synchronized (connection.a) {
						connection.c = null;
						connection.b_4 = true;
					}
				}
				// Unbinds only when both the connection and bc.g are present, then drops the
				// connection reference.
				if (bc.h != null && bc.g != null) {
					a_2.c("BillingClient", "Unbinding from service.");
					bc.f.unbindService(bc.h);
					bc.h = null;
				}
				bc.g = null;
				ExecutorService executor = bc.r;
				if (executor != null) {
					// shutdownNow interrupts any queued billing tasks instead of waiting for them.
					executor.shutdownNow();
					bc.r = null;
				}
			} catch (Exception ex) {
				a_2.f("BillingClient", "There was an exception while ending connection: " + ex);
			} finally {
				// Set in finally so the client ends in state 3 even when teardown throws, and the
				// constructor's state check then refuses to reuse it.
				bc.a = 3;
			}
			billingClient = null;
		}

		nativeHandle = 0;
		activity = null;
	}

	/**
	 * Answers whether the given receipt appears in purchase history. With a cached history the
	 * answer is sent at once; otherwise history for the SKU's type is requested and the result
	 * goes through PurchaseHistoryCallback.
	 */
	@Keep
	public void validatePurchaseReceiptOld(String receipt){
		this.lastPurchase = parsePurchase(receipt);
		if(purchaseHistory == null){
			// The SKU type comes from the cached SkuDetails for the receipt's product id, so that
			// SKU must have been loaded into purchasesPrefs beforehand.
			final SkuDetails details = loadSkuDetails(lastPurchase.c());
			final String skuType = details.b();
			PurchaseHistoryCallback listener = new PurchaseHistoryCallback(this);
			c_2 bc = (c_2) billingClient;
			if (!bc.a()) {
				listener.a(s.n, null);
			} else if (bc.c(new e0(bc, skuType, listener), 30000L, new g0(listener)) == null) {
				listener.a(bc.e(), null);
			}
		}else {
			NativeReceiptValidationFinish(nativeHandle, isLastPurchaseInHistory());
		}
	}

	@Keep
	public boolean checkAcknowledged(String InAppId){
		// Reads the cached receipt only. Its result reflects the last time that receipt was
		// stored, and a SKU with nothing stored gives false.
		if(ownedPurchasesPrefs.contains(InAppId)) {
			final Purchase iap = parsePurchase(ownedPurchasesPrefs.getString(InAppId,  null));
			return iap.d();
		}
		return false;
	}

	@Keep
	public String getPubKeyFromRes(){
		final Resources resources = activity.getResources();
		final int resourceId = resources.getIdentifier("google_inapps_key", "string", activity.getPackageName());
		// getIdentifier returns Resources.ID_NULL when no string named google_inapps_key exists,
		// so a missing key yields null instead of throwing.
		if(resourceId != Resources.ID_NULL){
			try {
				return resources.getString(resourceId);
			}
			catch(Resources.NotFoundException ignore){}
		}
		return null;
	}

	@Keep
	public boolean connectedToInternet() {
		ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// Returns false when no network is active, as well as when one is active but not
		// connected.
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Handles purchase updates from the billing client and sends one NativeFinishPurchase per
	 * purchase. A null or empty list sends a single failure with an empty id and no error text.
	 */
	@SuppressLint("ApplySharedPref")
	@Override
	public void d(@NonNull f result, List<Purchase> purchases) {
		String[] transactionData = new String[0];
		boolean isActive = false;

		if(purchases != null && !purchases.isEmpty()) {
			for (Purchase purchase : purchases) {
				if(result.a == 0) {
					// Dropping the cached history makes the next validatePurchaseReceiptOld query
					// history again rather than check against a list without this purchase.
					purchaseHistory = null;

					// Only purchase state 1 counts as active. Other states are reported with
					// success false but still carry the receipt when the code is 0.
					isActive = purchase.a() == 1;
					if(isActive) {
						SharedPreferences.Editor ed = ownedPurchasesPrefs.edit();
						// The value is the signed JSON with the signature appended, the form that
						// parsePurchase splits again.
						ed.putString(purchase.c(), purchase.a + purchase.b);
						// commit writes synchronously, so the receipt is stored before the native
						// side is told and can read it back via getPurchaseReceipt.
						ed.commit();
						SkuDetails details = loadSkuDetails(purchase.c());

						// 0 TransactionId, 1 значение тега orderId
						// 2 ProductId, 3 значение тега productId
						// 4 LocalizedTitle, 5 локализованное наименование товара
						// 6 CurrencyCode, 7 код валюты цены товара
						// 8 ProductPrice, 9 форматированная цена товара
						// 10 PaymentQuantity, 11 ""

						final ArrayList<String> data = new ArrayList<>();

						data.add("TransactionId");
						data.add(purchase.c.optString("orderId"));
						data.add("ProductId");
						data.add(purchase.c());
						data.add("LocalizedTitle");
						data.add(details.b.optString("title"));
						data.add("CurrencyCode");
						data.add(details.b.optString("price_currency_code"));
						data.add("ProductPrice");
						data.add(details.b.optString("price"));
						data.add("PaymentQuantity");
						data.add("");

						transactionData = data.toArray(new String[0]);
					}
				}

				// On code 0 the receipt (JSON plus signature) is passed and the error is null. On
				// any other code the receipt is null and result.b is passed as the error text.
				NativeFinishPurchase(nativeHandle, isActive, purchase.c(), result.a == 0 ? purchase.a + purchase.b : null, transactionData, result.a == 0 ? null : result.b);
			}
		}else {
			NativeFinishPurchase(nativeHandle, false, "", null, transactionData, null);
		}
	}

	/**
	 * Fetches owned purchases of one type ("inapp" or "subs"), waiting at most 5000 ms, and writes
	 * each state-1 receipt into ed without committing. A timeout or cancellation maps to s.o, and
	 * any other failure to s.l.
	 */
	@SuppressLint("ApplySharedPref")
	public final void collectOwnedPurchases(SharedPreferences.Editor ed, String object, ArrayList<String> out, boolean ignoreValidSignature){
		c_2 bc = (c_2) billingClient;
		Purchase.a_2 purchasesResult;
		if (!bc.a()) {
			purchasesResult = new Purchase.a_2(s.n, null);
		} else if (TextUtils.isEmpty(object)) {
			a_2.f("BillingClient", "Please provide a valid SKU type.");
			purchasesResult = new Purchase.a_2(s.g, null);
		} else {
			Future future = bc.c(new j(bc, object), 5000L, null);
			try {
				purchasesResult = (Purchase.a_2) future.get(5000L, TimeUnit.MILLISECONDS);
			} catch (TimeoutException | CancellationException ex) {
				purchasesResult = new Purchase.a_2(s.o, null);
			} catch (Exception ex) {
				purchasesResult = new Purchase.a_2(s.l, null);
			}
		}

		// Nothing is written unless the query returned code 0 and a non-empty list.
		if(purchasesResult != null && purchasesResult.b.a == 0 && purchasesResult.a != null && !purchasesResult.a.isEmpty()){
			for(Purchase purchase : purchasesResult.a){
				if(purchase.a() == 1){
					// Only purchases whose d() is false are reported in out, and only when a list
					// was requested; all other state-1 purchases are stored without a check.
					if(out != null && !purchase.d()){
						// A reported purchase whose signature fails the resource key is skipped
						// completely: it is neither listed nor stored.
						if(!ignoreValidSignature && !verifySignature(purchase, getPubKeyFromRes())){
							continue;
						}

						out.add(purchase.c());
						ed.putString(purchase.c(), purchase.a + purchase.b);
					}else {
						ed.putString(purchase.c(), purchase.a + purchase.b);
					}
				}
			}
		}
	}

	/**
	 * Rebuilds the owned-receipt cache from the service for both types. It returns the listed
	 * SKUs, or null when no list was requested, none qualified, or the client is not ready.
	 */
	@SuppressLint("ApplySharedPref")
	@Keep
	public String[] queryOwnedPurchasesList(boolean returnList, boolean ignoreValidSignature){
		if(billingClient.a()) {
			final ArrayList<String> out = returnList ? new ArrayList<>() : null ;

			purchaseHistory = null; // будь готов к rvalidate.

			SharedPreferences.Editor ed = ownedPurchasesPrefs.edit();
			// Clearing first means any SKU no longer returned by the service drops out of the
			// cache. The clear and the new entries land in one commit.
			ed.clear();

			collectOwnedPurchases(ed, "inapp", out, ignoreValidSignature);
			collectOwnedPurchases(ed, "subs", out, ignoreValidSignature);

			ed.commit();

			// An empty result is returned as null, not as an empty array.
			return out != null && !out.isEmpty() ? out.toArray(new String[0]) : null ;
		}

		return null;
	}

	/**
	 * Returns the SkuDetails cached under the SKU, or null when nothing is stored (the "" default)
	 * or the stored JSON does not parse.
	 */
	public final SkuDetails loadSkuDetails(String InAppId){
		try {
			String acc = purchasesPrefs.getString(InAppId, "");
			if(!acc.isEmpty()){
				return new SkuDetails(acc);
			}
		}
		catch (JSONException ex) {
			ex.printStackTrace();
		}
		return null;
	}

	@Keep
	public Purchase getReceiptData(String receipt){
		return parsePurchase(receipt);
	}

	/**
	 * Returns "" when no receipt is stored for the SKU.
	 */
	@Keep
	public String getPurchaseReceipt(String InAppId){
		return ownedPurchasesPrefs.getString(InAppId, "");
	}

	/**
	 * Starts acknowledgement of a stored receipt and returns true once the request was issued or
	 * its failure was passed to AcknowledgeCallback. It returns false, sending nothing, when the
	 * SKU is not stored, its state is not 1, or d() is already true.
	 */
	@SuppressLint("ApplySharedPref")
	@Keep
	public boolean queryAcknowledgeProcess(String InAppId){
		if(ownedPurchasesPrefs.contains(InAppId)) {
			final Purchase iap = parsePurchase(ownedPurchasesPrefs.getString(InAppId,  null));
			if(iap.a() == 1){
				if(!iap.d()){
					String purchaseToken = iap.b();
					if (purchaseToken == null) {
						throw new IllegalArgumentException("Purchase token must be set");
					}
					b.a.a.a.a_2 params = new b.a.a.a.a_2(null);
					params.a = purchaseToken;
					AcknowledgeCallback listener = new AcknowledgeCallback(this, InAppId);
					c_2 bc = (c_2) billingClient;
					if (!bc.a()) {
						listener.a(s.n);
					} else if (TextUtils.isEmpty(params.a)) {
						a_2.f("BillingClient", "Please provide a valid purchase token.");
						listener.a(s.k);
					} else if (!bc.m) {
						listener.a(s.b_4);
					} else if (bc.c(new f0(bc, params, listener), 30000L, new k0(listener)) == null) {
						listener.a(bc.e());
					}
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Starts consumption of the stored receipt's token, with the outcome delivered through
	 * ConsumeCallback. Unlike acknowledgement, the purchase state is not checked, so any stored
	 * SKU returns true.
	 */
	@SuppressLint("ApplySharedPref")
	@Keep
	public boolean queryConsumeProcess(String InAppId){
		if(ownedPurchasesPrefs.contains(InAppId)) {
			String purchaseToken = parsePurchase(ownedPurchasesPrefs.getString(InAppId,  null)).b();

			if (purchaseToken == null) {
				throw new IllegalArgumentException("Purchase token must be set");
			}

			b.a.a.a.g params = new b.a.a.a.g(null);
			params.a = purchaseToken;

			ConsumeCallback listener = new ConsumeCallback(this, InAppId);
			c_2 bc = (c_2) billingClient;
			if (!bc.a()) {
				listener.a(s.n, params.a);
			} else if (bc.c(new c0(bc, params, listener), 30000L, new b0(listener, params)) == null) {
				listener.a(bc.e(), params.a);
			}

			return true;
		}

		return false;
	}

	/**
	 * The receipt is the JSON text with the signature appended. The JSON is parsed, and everything
	 * after the length of its string form is taken as the signature. For example, a 120-character
	 * JSON object followed by a 344-character signature splits at index 120. A string that does
	 * not start with a JSON object gives null.
	 */
	public static Purchase parsePurchase(String receipt){
		try {
			JSONObject jo = new JSONObject(receipt);
			// The split lands right only when jo.toString() reproduces the stored JSON text
			// character for character.
			return new Purchase(jo.toString(), receipt.substring(jo.toString().length()));
		}
		catch (JSONException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Verifies an SHA1withRSA signature over purchase.a's bytes, with purchase.b and the key both
	 * decoded with Base64.DEFAULT. Any exception, such as a malformed key, signature or null
	 * input, gives false rather than propagating.
	 */
	public final boolean verifySignature(Purchase purchase, String publicKey) {
		try {
			byte[] signature = Base64.decode(purchase.b, 0);
			byte[] publicKeyData = Base64.decode(publicKey, 0);
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKeyData));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(purchase.a.getBytes());
			return sig.verify(signature);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	@Keep
	public boolean purchasesSupported(){
		return billingClient != null && billingClient.a();
	}

	/**
	 * Checks only the local owned-receipt cache, not the service.
	 */
	@Keep
	public boolean purchaseIsPurchased(String InAppId){
		return ownedPurchasesPrefs.contains(InAppId);
	}

	/**
	 * Launches the purchase screen for a SKU whose details are cached. It returns true when the
	 * launch started; otherwise it returns false after sending NativeFinishPurchase with the error
	 * text, or with "Unknown SKU" when no details are cached.
	 */
	@Keep
	public boolean queryPurchaseProcess(String InAppId){
		final SkuDetails details = loadSkuDetails(InAppId);

		if(details != null) {
			ArrayList<SkuDetails> list = new ArrayList<>();
			list.add(details);

			if (list.isEmpty()) {
				throw new IllegalArgumentException("SkuDetails must be provided.");
			}
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i) == null) {
					throw new IllegalArgumentException("SKU cannot be null.");
				}
			}
			if (list.size() > 1) {
				SkuDetails first = list.get(0);
				String firstType = first.b();
				for (int i = 0; i < list.size(); i++) {
					if (!firstType.equals(list.get(i).b())) {
						throw new IllegalArgumentException("SKUs should have the same type.");
					}
				}
				String firstPackage = first.c();
				for (int i = 0; i < list.size(); i++) {
					if (!firstPackage.equals(list.get(i).c())) {
						throw new IllegalArgumentException("All SKUs must have the same package name.");
					}
				}
			}

			e requestBuyParams = new e(null);
			// Flag a is set whenever the SKU has a package name, which makes the extra-params
			// check below require bc.l; the replacement fields c and d stay null, so isUpdate is
			// false.
			requestBuyParams.a = !list.get(0).c().isEmpty();
			requestBuyParams.b = null;
			requestBuyParams.e = null;
			requestBuyParams.c = null;
			requestBuyParams.d = null;
			requestBuyParams.f = 0;
			requestBuyParams.g = list;
			requestBuyParams.h = false;

			Activity launchActivity = activity;
			c_2 bc = (c_2) billingClient;
			f billingResult;
			// Launches the billing flow.
			launch: {
				if (!bc.a()) {
					billingResult = s.n;
					bc.b(billingResult);
				} else {
					ArrayList skus = new ArrayList<>();
					skus.addAll(requestBuyParams.g);
					SkuDetails firstSku = (SkuDetails) skus.get(0);
					String skuType = firstSku.b();
					// Example: a "subs" SKU on a client whose bc.i is false stops here with s.p,
					// whose text b reaches the native side.
					if (skuType.equals("subs") && !bc.i) {
						a_2.f("BillingClient", "Current client doesn't support subscriptions.");
						billingResult = s.p;
						bc.b(billingResult);
					} else {
						boolean isUpdate = requestBuyParams.c != null;
						if (isUpdate && !bc.j) {
							a_2.f("BillingClient", "Current client doesn't support subscriptions update.");
							billingResult = s.q;
							bc.b(billingResult);
						} else if ((requestBuyParams.h || requestBuyParams.b != null || requestBuyParams.e != null || requestBuyParams.f != 0 || requestBuyParams.a) && !bc.l) {
							a_2.f("BillingClient", "Current client doesn't support extra params for buy intent.");
							billingResult = s.h;
							bc.b(billingResult);
						} else if (skus.size() > 1 && !bc.p) {
							a_2.f("BillingClient", "Current client doesn't support multi-item purchases.");
							billingResult = s.r;
							bc.b(billingResult);
						} else {
							// Joins the SKUs' string forms with ", " between them; a single SKU
							// yields just its own string.
							String skuNames = "";
							for (int i = 0; i < skus.size(); i++) {
								String prefix = String.valueOf(skuNames);
								String sku = String.valueOf(skus.get(i));
								skuNames = prefix + sku;
								if (i < skus.size() - 1) {
									skuNames = String.valueOf(skuNames).concat(", ");
								}
							}
							a_2.c("BillingClient", "Constructing buy intent for " + skuNames + ", item type: " + skuType);
							Future future;
							if (bc.l) {
								boolean pendingPurchasesSupported = bc.m;
								boolean pendingPurchasesEnabled = bc.q;
								Bundle bundle = new Bundle();
								bundle.putString("playBillingLibraryVersion", bc.b_4);
								int prorationMode = requestBuyParams.f;
								if (prorationMode != 0) {
									bundle.putInt("prorationMode", prorationMode);
								}
								if (!TextUtils.isEmpty(requestBuyParams.b)) {
									bundle.putString("accountId", requestBuyParams.b);
								}
								if (!TextUtils.isEmpty(requestBuyParams.e)) {
									bundle.putString("obfuscatedProfileId", requestBuyParams.e);
								}
								if (requestBuyParams.h) {
									bundle.putBoolean("vr", true);
								}
								if (!TextUtils.isEmpty(requestBuyParams.c)) {
									bundle.putStringArrayList("skusToReplace", new ArrayList<>(Arrays.asList(new String[]{requestBuyParams.c})));
								}
								if (!TextUtils.isEmpty(requestBuyParams.d)) {
									bundle.putString("oldSkuPurchaseToken", requestBuyParams.d);
								}
								if (pendingPurchasesSupported && pendingPurchasesEnabled) {
									bundle.putBoolean("enablePendingPurchases", true);
								}
								// The bundle's skuDetailsToken comes from the first SKU, and
								// skuDetailsTokens collects every non-empty token.
								if (!firstSku.d().isEmpty()) {
									bundle.putString("skuDetailsToken", firstSku.d());
								}
								ArrayList<String> detailsTokens = new ArrayList<>();
								ArrayList<String> offerIdTokens = new ArrayList<>();
								boolean hasOfferIdToken = false;
								for (int i = 0; i < skus.size(); i++) {
									SkuDetails sku = (SkuDetails) skus.get(i);
									if (!sku.d().isEmpty()) {
										detailsTokens.add(sku.d());
									}
									String offerIdToken = "";
									try {
										offerIdToken = new JSONObject(sku.a).optString("offer_id_token");
									} catch (JSONException ignore) {}
									offerIdTokens.add(offerIdToken);
									hasOfferIdToken |= !TextUtils.isEmpty(offerIdToken);
								}
								if (!detailsTokens.isEmpty()) {
									bundle.putStringArrayList("skuDetailsTokens", detailsTokens);
								}
								// An offer-id token on any SKU needs bc.p; without it the launch
								// ends with s.i before any request is sent.
								if (hasOfferIdToken) {
									if (!bc.p) {
										billingResult = s.i;
										bc.b(billingResult);
										break launch;
									}
									bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
								}
								if (!TextUtils.isEmpty(firstSku.c())) {
									bundle.putString("skuPackageName", firstSku.c());
								}
								if (!TextUtils.isEmpty(null)) {
									bundle.putString("accountName", null);
								}
								if (skus.size() > 1) {
									ArrayList<String> additionalSkus = new ArrayList<>(skus.size() - 1);
									for (int i = 1; i < skus.size(); i++) {
										additionalSkus.add(((SkuDetails) skus.get(i)).a());
									}
									bundle.putStringArrayList("additionalSkus", additionalSkus);
								}
								if (!TextUtils.isEmpty(launchActivity.getIntent().getStringExtra("PROXY_PACKAGE"))) {
									String proxyPackage = launchActivity.getIntent().getStringExtra("PROXY_PACKAGE");
									bundle.putString("proxyPackage", proxyPackage);
									try {
										bundle.putString("proxyPackageVersion", bc.e.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
									} catch (PackageManager.NameNotFoundException ex) {
										bundle.putString("proxyPackageVersion", "package not found");
									}
								}
								// With h false, as set above, the value is 9 when bc.m holds and 6
								// otherwise.
								int apiVersion = bc.m ? 9 : requestBuyParams.h ? 7 : 6;
								future = bc.c(new q0(bc, apiVersion, firstSku, skuType, requestBuyParams, bundle), 5000L, null);
							} else {
								future = isUpdate ? bc.c(new p0(bc, requestBuyParams, firstSku), 5000L, null)
										: bc.c(new k(bc, firstSku, skuType), 5000L, null);
							}
							try {
								// Waits at most 5000 ms. A timeout or cancellation maps to s.o,
								// and any other exception maps to s.n.
								Bundle response = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
								int responseCode = a_2.a(response, "BillingClient");
								String debugMessage = a_2.e(response, "BillingClient");
								// A nonzero service code becomes the result, with the service's
								// debug message as its text.
								if (responseCode != 0) {
									a_2.f("BillingClient", "Unable to buy item, Error response code: " + responseCode);
									f.a_2 resultBuilder = f.a();
									resultBuilder.a = responseCode;
									resultBuilder.b = debugMessage;
									billingResult = resultBuilder.a();
									bc.b(billingResult);
									break launch;
								}
								// The pending buy intent is started through ProxyBillingActivity,
								// and the purchase outcome arrives later in d.
								Intent intent = new Intent(launchActivity, ProxyBillingActivity.class);
								intent.putExtra("BUY_INTENT", (PendingIntent) response.getParcelable("BUY_INTENT"));
								launchActivity.startActivity(intent);
							} catch (TimeoutException | CancellationException ex) {
								a_2.f("BillingClient", "Time out while launching billing flow: ; for sku: " + skuNames + "; try to reconnect");
								billingResult = s.o;
								bc.b(billingResult);
								break launch;
							} catch (Exception ex) {
								a_2.f("BillingClient", "Exception while launching billing flow: ; for sku: " + skuNames + "; try to reconnect");
								billingResult = s.n;
								bc.b(billingResult);
								break launch;
							}
							billingResult = s.m;
						}
					}
				}
			}
			// Only code 0 returns true, and no NativeFinishPurchase is sent then, since d reports
			// the outcome.
			if(billingResult.a == 0) {
				return true;
			}

			NativeFinishPurchase(nativeHandle, false, InAppId,null, new String[0], billingResult.b);

		} else {
			NativeFinishPurchase(nativeHandle, false, InAppId,null, new String[0], "Unknown SKU");
		}

		return false;
	}

	/**
	 * Requests SkuDetails for the given SKUs of one type, with the result handled by
	 * SkuDetailsCallback. It returns true once the request is issued or its failure is reported,
	 * and false when the client is not connected.
	 */
	@SuppressLint("ApplySharedPref")
	@Keep
	public boolean queryPurchasesList(String[] list, boolean subscription ){
		if(billingClient.a()) {
			final List<String> SKUlist = new ArrayList<>(Arrays.asList(list));
			final List<String> skuList = new ArrayList<>(SKUlist);
			final String itemType = subscription ? "subs" : "inapp";
			SkuDetailsCallback listener = new SkuDetailsCallback(this);
			c_2 bc = (c_2) billingClient;
			if (!bc.a()) {
				listener.a(s.n, null);
			} else if (TextUtils.isEmpty(itemType)) {
				a_2.f("BillingClient", "Please fix the input params. SKU type can't be empty.");
				listener.a(s.g, null);
			} else {
				ArrayList<v> skuParams = new ArrayList<>();
				// An empty or null SKU throws IllegalArgumentException to the caller before any
				// request is sent.
				for (String sku : skuList) {
					if (TextUtils.isEmpty(sku)) {
						throw new IllegalArgumentException("SKU must be set.");
					}
					skuParams.add(new v(sku, null));
				}
				// Same scheduling as the other requests: a 30000 ms limit with a z fallback, and
				// bc.e() at once when bc.c returns null.
				if (bc.c(new m(bc, itemType, skuParams, null, listener), 30000L, new z(listener)) == null) {
					listener.a(bc.e(), null);
				}
			}
			return true;
		}

		return false;
	}

	/**
	 * Sends the cached SkuDetails for the given SKUs in one NativeQueryPurchases call. With the
	 * flag set, SKUs that have a stored receipt are left out; SKUs without cached details are
	 * always dropped. Example: with A stored, C uncached and the flag true, [A, B, C] yields [B].
	 */
	@Keep
	public void getPurchasesList(boolean onlyFromDeviceStorage, String[] list) {
		final ArrayList<SkuDetails> collectedList = new ArrayList<>();

		for(String InAppId : list) {
			if(onlyFromDeviceStorage && ownedPurchasesPrefs.contains(InAppId)){
				continue;
			}

			SkuDetails details = loadSkuDetails(InAppId);
			if(details != null){
				collectedList.add(details);
			}
		}

		NativeQueryPurchases(nativeHandle, collectedList.toArray(new SkuDetails[collectedList.size()]));
	}
}
