/*
 * Runs InAppPurchaseManagerImpl against a billing client whose answers come from the shared
 * PurchaseHandler: the products it lists, the purchases it records and whether it pays. Billing
 * works only after launchWithRuStore installs the store's package and writes the console settings
 * into the app's metadata, which checkServices then accepts. Sync, purchase and consume report
 * asynchronously, so tests poll with waitForCall, while setup and acknowledge report before their
 * call returns. A paid purchase is kept as JSON in the manager's preferences and is confirmed
 * against the handler's purchases before it is consumed.
 */
package com.e1c.mobile.inappbilling.rustore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.e1c.mobile.App;
import com.e1c.mobile.AppHarness;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import purchases.PurchaseHandler;
import ru.rustore.sdk.billingclient.model.product.Product;
import ru.rustore.sdk.billingclient.model.purchase.Purchase;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseManagerImplTest
{
	/**
	 * Products added here show up in the manager's queries, and paid purchases appear in its list,
	 * so this handler decides the store's answers.
	 */
	private final PurchaseHandler store = PurchaseHandler.current();

	@Before
	public void emptyConsole()
	{
		// Cleared before each test, so products and purchases left by an earlier test cannot be
		// listed or confirmed. Paying starts off.
		store.getProducts().clear();
		store.getPurchases().clear();
		store.setPaying(false);
	}

	/** Installs the RuStore app and gives the manifest's billing settings; App then starts billing. */
	private static App launchWithRuStore()
	{
		Context context = RuntimeEnvironment.getApplication();
		PackageInfo rustore = new PackageInfo();
		rustore.packageName = "ru.vk.store";
		// With this package installed and the metadata set, checkServices accepts the app; a plain
		// launch, as in the last test, is refused.
		shadowOf(context.getPackageManager()).installPackage(rustore);
		// The mutable PackageInfo is the one the package manager returns later, so metadata put
		// here is what App reads. It must be written before AppHarness.launch().
		PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
		info.applicationInfo.metaData = new Bundle();
		info.applicationInfo.metaData.putString("ru.rustore.sdk.inapps.CONSOLE_APPLICATION_ID", "2063487");
		info.applicationInfo.metaData.putString("ru.rustore.sdk.inapps.DEEPLINK_SCHEME", "e1cpay");
		return AppHarness.launch();
	}

	private static List<String> billing(String method)
	{
		// Returns only the calls of the named billing method. After a record(), get(0) is the
		// first call made since then.
		return AppHarness.engineCalls("InAppPurchaseManagerImpl." + method + "(");
	}

	private static void waitForCall(String method)
	{
		// These callbacks arrive asynchronously, so the test polls until one shows up instead of
		// idling the looper.
		AppHarness.waitFor(() -> !billing(method).isEmpty());
	}

	@Test
	public void productsAreSyncedAndAPurchaseIsPaidOnlyWhenTheStorePays()
	{
		App app = launchWithRuStore();
		assertTrue(InAppPurchaseManagerImpl.checkServices(app));
		// Setup reports at once: the call is already recorded when the constructor returns.
		InAppPurchaseManagerImpl manager = new InAppPurchaseManagerImpl(7L, app);
		assertEquals(Collections.singletonList("InAppPurchaseManagerImpl.NativeOnBillingSetupFinished(7)"),
				billing("NativeOnBillingSetupFinished"));
		assertTrue(manager.purchasesSupported());

		// Only gold is listed; silver stays unknown, so the query below carries one Product.
		store.getProducts().add(new Product("gold", "Gold", "A bar of gold", 9900, "RUB"));
		// Nothing has been paid yet, so the finished sync reports an empty array.
		assertTrue(manager.syncPurchases(new String[] {"gold", "silver"}, false, false, false));
		waitForCall("NativeOnSyncPurchasesFinished");
		assertEquals("InAppPurchaseManagerImpl.NativeOnSyncPurchasesFinished(7, <[Ljava.lang.String; length 0>)",
				billing("NativeOnSyncPurchasesFinished").get(0));
		manager.getPurchasesList(false, new String[] {"gold", "silver"});
		assertEquals("InAppPurchaseManagerImpl.NativeQueryPurchases(7, <[Lru.rustore.sdk.billingclient.model.product.Product; length 1>)",
				billing("NativeQueryPurchases").get(0));

		// the store does not pay
		assertTrue(manager.queryPurchaseProcess("gold"));
		// A refused payment still reports through NativeFinishPurchase, with false and the store's
		// message.
		waitForCall("NativeFinishPurchase");
		assertEquals("InAppPurchaseManagerImpl.NativeFinishPurchase(7, false, \"gold\", null, <[Ljava.lang.String; length 0>, \"The payment for gold was not made\")",
				billing("NativeFinishPurchase").get(0));

		// it pays
		store.setPaying(true);
		// Clears the log, so get(0) below is the paid purchase's finish and not the refused one.
		AppHarness.record();
		assertTrue(manager.queryPurchaseProcess("gold"));
		waitForCall("NativeFinishPurchase");
		assertEquals("InAppPurchaseManagerImpl.NativeFinishPurchase(7, true, \"gold\", null, <[Ljava.lang.String; length 1>, \"\")",
				billing("NativeFinishPurchase").get(0));
		// The paid purchase is now among the handler's purchases, which the later confirmation
		// reads.
		assertEquals(1, store.getPurchases().size());
	}

	@Test
	public void anOwnedPurchaseIsConfirmedOnceTheStoreSoldIt()
	{
		App app = launchWithRuStore();
		assertTrue(InAppPurchaseManagerImpl.checkServices(app));
		InAppPurchaseManagerImpl manager = new InAppPurchaseManagerImpl(8L, app);
		store.getProducts().add(new Product("gold", "Gold", "A bar of gold", 9900, "RUB"));
		store.setPaying(true);
		manager.syncPurchases(new String[] {"gold"}, false, false, false);
		waitForCall("NativeOnSyncPurchasesFinished");
		manager.queryPurchaseProcess("gold");
		waitForCall("NativeFinishPurchase");
		Purchase paid = store.getPurchases().get(0);

		// the app keeps the paid purchase as its JSON
		String receipt = InAppPurchaseManagerImpl.Companion.serializePurchase(paid);
		assertTrue(manager.purchaseIsPurchased("gold"));
		assertEquals(receipt, manager.getPurchaseReceipt("gold"));
		Object read = manager.getReceiptData(receipt);
		assertEquals(paid.getOrderId(), InAppPurchaseManagerImpl.getPurchaseOrderId(read));
		assertEquals(paid.getPurchaseTime().getTime(), InAppPurchaseManagerImpl.getPurchaseTime(read));

		// Acknowledge reports before returning, unlike consume, which the test waits for.
		assertTrue(manager.queryAcknowledgeProcess("gold", true));
		assertEquals(Collections.singletonList("InAppPurchaseManagerImpl.NativeFinishAcknowledge(8, true)"),
				billing("NativeFinishAcknowledge"));
		assertTrue(manager.queryConsumeProcess("gold"));
		waitForCall("NativeFinishConsume");
		assertEquals("InAppPurchaseManagerImpl.NativeFinishConsume(8, true)", billing("NativeFinishConsume").get(0));
		// After consuming, gold is no longer owned, and a second consume has nothing to work on.
		assertFalse(manager.purchaseIsPurchased("gold"));
		assertFalse(manager.queryConsumeProcess("gold"));

		// a purchase that the store did not sell is not confirmed
		AppHarness.record();
		// Swapping the purchase id in the stored JSON makes a receipt for a purchase the handler
		// never sold. commit() writes it before the next call reads the preferences.
		manager.getOwnedPurchasesPrefs().edit().putString("gold", receipt.replace(paid.getPurchaseId(), "forged")).commit();
		// The consume still starts, but the store check fails, so it finishes false and the
		// purchase stays owned.
		assertTrue(manager.queryConsumeProcess("gold"));
		waitForCall("NativeFinishConsume");
		assertEquals("InAppPurchaseManagerImpl.NativeFinishConsume(8, false)", billing("NativeFinishConsume").get(0));
		assertTrue(manager.purchaseIsPurchased("gold"));
	}

	@Test
	public void withoutRuStoreNothingIsBoughtAndAnUnknownProductIsRefused()
	{
		App app = AppHarness.launch();
		// Without the package and metadata, checkServices refuses, and the manager cannot start a
		// purchase.
		assertFalse(InAppPurchaseManagerImpl.checkServices(app));
		InAppPurchaseManagerImpl manager = new InAppPurchaseManagerImpl(9L, app);
		assertFalse(manager.purchasesSupported());
		assertFalse(manager.queryPurchaseProcess("gold"));
		assertEquals("InAppPurchaseManagerImpl.NativeFinishPurchase(9, false, \"gold\", null, <[Ljava.lang.String; length 0>, \"Billing client is not ready.\")",
				billing("NativeFinishPurchase").get(0));

		// Relaunching with the store set up gets the manager far enough to refuse silver, which
		// the empty console does not list.
		app = launchWithRuStore();
		assertTrue(InAppPurchaseManagerImpl.checkServices(app));
		manager = new InAppPurchaseManagerImpl(10L, app);
		assertFalse(manager.queryPurchaseProcess("silver"));
		assertEquals("InAppPurchaseManagerImpl.NativeFinishPurchase(10, false, \"silver\", null, <[Ljava.lang.String; length 0>, \"Unknown product id\")",
				billing("NativeFinishPurchase").get(0));
	}
}
