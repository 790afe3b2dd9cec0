/*
 * Robolectric tests for Google Play Billing through InAppPurchaseManagerImpl.
 * PlayHost.billingService plays the store: products are added to it, it decides whether a purchase
 * is paid, and it signs receipts. The manager connects, syncs product details into
 * productDetailsCache, and drives purchases through ProxyBillingActivity. Its asynchronous results
 * reach the engine as native calls with the manager's pointer. The helpers connect, wait for a
 * given call, and answer the purchase screen; record resets the call log so each step is checked
 * on its own.
 */
package com.e1c.mobile.inappbilling.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.vending.billing.InAppBillingServiceStandIn;
import com.e1c.mobile.App;
import com.e1c.mobile.AppHarness;
import com.e1c.mobile.PlayHost;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseManagerImplTest
{
	@Test
	public void productsArePurchasedAcknowledgedConsumedAndTheirReceiptsChecked()
	{
		App app = AppHarness.launch();
		InAppBillingServiceStandIn store = PlayHost.billingService;
		// 990000 micros is a price of 0.99 EUR.
		store.addProduct("gold", "inapp", "Gold", 990000L, "EUR");
		InAppPurchaseManagerImpl manager = connect(app, 5L);
		// Setup has finished, so the store is usable.
		assertTrue(manager.purchasesSupported());

		// sync: the store's details are kept; nothing is owned yet
		assertTrue(manager.syncPurchases(new String[] {"gold", "silver"}, false, false, false));
		// "silver" is unknown to the store, so only "gold" gets cached details, and nothing is
		// owned yet.
		awaitCall("InAppPurchaseManagerImpl.NativeOnSyncPurchasesFinished(");
		assertEquals(Collections.singletonList("InAppPurchaseManagerImpl.NativeOnSyncPurchasesFinished(5, <[Ljava.lang.String; length 0>)"), calls());
		assertEquals("Gold", InAppPurchaseManagerImpl.getProductDetailsTitle(manager.productDetailsCache.get("gold")));
		assertEquals(990000L, InAppPurchaseManagerImpl.getProductDetailsPriceAmountMicros(manager.productDetailsCache.get("gold")));
		assertEquals("EUR", InAppPurchaseManagerImpl.getProductDetailsPriceCurrencyCode(manager.productDetailsCache.get("gold")));

		// unpaid unless the test says so: the purchase screen is cancelled
		AppHarness.record();
		// The call only starts the purchase; the result comes once the screen is answered.
		assertTrue(manager.queryPurchaseProcess("gold"));
		answerPurchaseScreen(app, store);
		awaitCall("InAppPurchaseManagerImpl.NativeFinishPurchase(");
		// A cancelled purchase reports false, an empty product id and no receipt.
		assertEquals(Collections.singletonList("InAppPurchaseManagerImpl.NativeFinishPurchase(5, false, \"\", null, <[Ljava.lang.String; length 0>, null)"), calls());
		assertFalse(manager.purchaseIsPurchased("gold"));

		// paid: the engine gets the receipt and the purchase's data
		AppHarness.record();
		// From here the store answers the purchase screen as paid.
		store.setPaid(true);
		assertTrue(manager.queryPurchaseProcess("gold"));
		answerPurchaseScreen(app, store);
		awaitCall("InAppPurchaseManagerImpl.NativeFinishPurchase(");
		String receipt = manager.getPurchaseReceipt("gold");
		assertTrue(calls().get(0).startsWith("InAppPurchaseManagerImpl.NativeFinishPurchase(5, true, \"gold\", \"{"));
		// TransactionId, ProductId, LocalizedTitle, CurrencyCode, ProductPrice, PaymentQuantity and their values
		assertTrue(calls().get(0).endsWith(receipt + "\", <[Ljava.lang.String; length 12>, null)"));
		assertTrue(manager.purchaseIsPurchased("gold"));
		// A fresh purchase is not yet acknowledged.
		assertFalse(manager.checkAcknowledged("gold"));
		Object purchase = manager.getReceiptData(receipt);
		assertEquals("gold", InAppPurchaseManagerImpl.getPurchaseProductIds(purchase)[0]);
		// State 1 is Play Billing's PURCHASED.
		assertEquals(1, InAppPurchaseManagerImpl.getPurchaseState(purchase));

		// the receipt's signature holds for the store's key only
		assertTrue(manager.validatePurchaseReceipt(receipt, store.publicKey()));
		// A second instance signs with its own key, so the receipt does not verify against it.
		assertFalse(manager.validatePurchaseReceipt(receipt, new InAppBillingServiceStandIn(app).publicKey()));
		AppHarness.record();
		manager.validatePurchaseReceiptOld(receipt);
		awaitCall("InAppPurchaseManagerImpl.NativeReceiptValidationFinish(");
		// The older validation path reports asynchronously, here as valid.
		assertEquals(Collections.singletonList("InAppPurchaseManagerImpl.NativeReceiptValidationFinish(5, true)"), calls());

		// acknowledged, then consumed: no longer owned
		AppHarness.record();
		// Passing true consumes right after acknowledging, so two results follow in that order.
		assertTrue(manager.queryAcknowledgeProcess("gold", true));
		awaitCall("InAppPurchaseManagerImpl.NativeFinishConsume(");
		assertEquals(List.of("InAppPurchaseManagerImpl.NativeFinishAcknowledge(5, true)", "InAppPurchaseManagerImpl.NativeFinishConsume(5, true)"), calls());
		assertFalse(manager.purchaseIsPurchased("gold"));
		// Nothing is owned any more, so there is nothing to consume.
		assertFalse(manager.queryConsumeProcess("gold"));
		manager.dispose();
		// After dispose the manager no longer supports purchases.
		assertFalse(manager.purchasesSupported());
	}

	@Test
	public void aSyncStoresWhatTheStoreSaysIsOwnedAndAcknowledgesIt()
	{
		App app = AppHarness.launch();
		InAppBillingServiceStandIn store = PlayHost.billingService;
		// 5000000 micros is 5 USD, the price of the subscription's first phase.
		store.addProduct("pro", "subs", "Pro", 5000000L, "USD");
		InAppPurchaseManagerImpl first = connect(app, 6L);
		first.syncPurchases(new String[] {"pro"}, true, false, false);
		awaitCall("InAppPurchaseManagerImpl.NativeOnSyncPurchasesFinished(");
		store.setPaid(true);
		first.queryPurchaseProcess("pro");
		answerPurchaseScreen(app, store);
		awaitCall("InAppPurchaseManagerImpl.NativeFinishPurchase(");
		// Clearing the local purchase info leaves only the store knowing that "pro" is owned.
		app.getSharedPreferences(app.getPackageName() + "_purchasesInfo", 0).edit().clear().commit();

		// another device state: the store still knows the subscription, priced by its first phase
		InAppPurchaseManagerImpl manager = connect(app, 7L);
		// This sync finds "pro" owned at the store and acknowledges it as part of the sync.
		manager.syncPurchases(new String[] {"pro"}, true, true, false);
		awaitCall("InAppPurchaseManagerImpl.NativeFinishAcknowledge(");
		awaitCall("InAppPurchaseManagerImpl.NativeOnSyncPurchasesFinished(");
		assertEquals(List.of("InAppPurchaseManagerImpl.NativeFinishAcknowledge(7, true)",
				"InAppPurchaseManagerImpl.NativeOnSyncPurchasesFinished(7, <[Ljava.lang.String; length 1>)"), sorted(calls()));
		assertTrue(manager.purchaseIsPurchased("pro"));
		assertEquals(5000000L, InAppPurchaseManagerImpl.getProductDetailsPriceAmountMicros(manager.productDetailsCache.get("pro")));

		// only products not yet bought are offered, on request
		AppHarness.record();
		manager.getPurchasesList(true, new String[] {"pro"});
		// "pro" is already owned, so the list of products offered is empty.
		assertEquals(Collections.singletonList("InAppPurchaseManagerImpl.NativeQueryPurchases(7, <[Lcom.android.billingclient.api.ProductDetails; length 0>)"), calls());
	}

	@Test
	public void withoutTheStoreNothingCanBeBought()
	{
		App app = AppHarness.launchWithoutGooglePlay();
		// Setup still reports finished without the store, so the same wait works here.
		InAppPurchaseManagerImpl manager = new InAppPurchaseManagerImpl(8L, app);
		awaitCall("InAppPurchaseManagerImpl.NativeOnBillingSetupFinished(");
		assertFalse(manager.purchasesSupported());
		assertFalse(manager.syncPurchases(new String[] {"gold"}, false, false, false));
		AppHarness.record();
		assertFalse(manager.queryPurchaseProcess("gold"));
		// With no cached details the purchase fails at once, with the "Unknown product id"
		// message.
		assertEquals(Collections.singletonList("InAppPurchaseManagerImpl.NativeFinishPurchase(8, false, \"gold\", null, <[Ljava.lang.String; length 0>, \"Unknown product id\")"), calls());
		assertFalse(InAppPurchaseManagerImpl.checkServices(app));
	}

	private static InAppPurchaseManagerImpl connect(App app, long pointer)
	{
		AppHarness.record();
		InAppPurchaseManagerImpl manager = new InAppPurchaseManagerImpl(pointer, app);
		// The wait matches this pointer's setup call, so an earlier manager's call cannot satisfy
		// it.
		awaitCall("InAppPurchaseManagerImpl.NativeOnBillingSetupFinished(" + pointer + ")");
		// Recording again drops the setup call, so callers see only their own results.
		AppHarness.record();
		return manager;
	}

	/** The user answers the store's purchase screen that the billing client opened. */
	private static void answerPurchaseScreen(App app, InAppBillingServiceStandIn store)
	{
		// The billing client opens ProxyBillingActivity, which launches the store's screen through
		// an IntentSender.
		Intent proxy = shadowOf(app).getNextStartedActivity();
		assertEquals(ProxyBillingActivity.class.getName(), proxy.getComponent().getClassName());
		ActivityController<ProxyBillingActivity> controller = Robolectric.buildActivity(ProxyBillingActivity.class, proxy).create();
		ShadowActivity screen = shadowOf(controller.get());
		ShadowActivity.IntentSenderRequest request = screen.getLastIntentSenderRequest();
		Intent answer = store.purchaseScreenAnswer();
		// The store gives both the answer and its result code, so paid and cancelled answers go
		// through this same path.
		screen.callOnActivityResult(request.requestCode, store.purchaseScreenResultCode(answer), answer);
	}

	private static void awaitCall(String prefix)
	{
		// This waits for at least one call with the prefix since the last record.
		AppHarness.waitFor(() -> !AppHarness.engineCalls(prefix).isEmpty());
	}

	private static List<String> calls()
	{
		return AppHarness.engineCalls("InAppPurchaseManagerImpl.");
	}

	private static List<String> sorted(List<String> list)
	{
		// The list is sorted in place and returned.
		Collections.sort(list);
		return list;
	}
}
