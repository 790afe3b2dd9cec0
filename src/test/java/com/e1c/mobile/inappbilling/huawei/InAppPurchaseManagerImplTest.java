/*
 * Drives InAppPurchaseManagerImpl the way the engine does, under Robolectric. The static product
 * list, owned purchases and flags of IapClient decide what the store answers. Each test builds a
 * manager on a freshly launched App and idles the main looper so queued setup and sync work
 * finishes. The engine's native callbacks are then read back from AppHarness as strings, where
 * arrays show only their type and length. A purchase goes out through a pay screen started for a
 * result, and a receipt is checked against the owned purchases or against an RSA signature.
 */
package com.e1c.mobile.inappbilling.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.e1c.mobile.App;
import com.e1c.mobile.AppHarness;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.PayActivity;
import com.huawei.hms.iap.entity.ProductInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.Collections;

/** The Huawei billing job: InAppPurchaseManagerImpl as the engine calls it, the store's answers to its native methods. */
@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseManagerImplTest
{
	/**
	 * Launched anew before every test, so each test's manager works on its own App.
	 */
	private App app;

	@Before
	public void setUp()
	{
		// IapClient keeps its products, owned purchases and flags in static fields that outlive a
		// test, so they are reset before each launch. With envReady true and paymentAccepted
		// false, setup succeeds but every payment is refused until a test allows it.
		IapClient.products.clear();
		IapClient.ownedPurchases.clear();
		IapClient.paymentAccepted = false;
		IapClient.envReady = true;
		// Only "coins" exists in the store, so the lists built from {"coins", "gold"} hold one
		// entry. The price in micros is 1.99 × 1,000,000 = 1990000.
		IapClient.products.add(new ProductInfo("coins", IapClient.PriceType.IN_APP_CONSUMABLE, "100 coins", "A pile of coins", "1.99 USD", 1990000, "USD"));
		app = AppHarness.launch();
	}

	/**
	 * The manager posts its setup, sync, validation and consume answers to the main looper, so an
	 * assertion made before this would see no engine call yet.
	 */
	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String call(String method)
	{
		// AppHarness records each engine call with its class name and a dot in front, so expected
		// strings are built the same way.
		return "InAppPurchaseManagerImpl." + method;
	}

	private InAppPurchaseManagerImpl setUpManager()
	{
		// Every callback echoes the 5 given here as its first argument.
		InAppPurchaseManagerImpl manager = new InAppPurchaseManagerImpl(5L, app);
		// Setup has to finish before syncPurchases is called, and the second idle lets the sync's
		// answer arrive.
		idle();
		manager.syncPurchases(new String[] {"coins", "gold"}, false, false, false);
		idle();
		return manager;
	}

	/** The pay screen that the manager opened answers, and Android hands its answer to App. */
	private void pay()
	{
		// The manager starts the pay screen for a result on App, so the shadow's list of started
		// activities holds its intent and request code.
		ShadowActivity.IntentForResult opened = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(15001, opened.requestCode);
		// setup() runs the screen through its lifecycle, during which it sets its result according
		// to what IapClient allows. That result is then read back from its shadow.
		Activity screen = Robolectric.buildActivity(PayActivity.class, opened.intent).setup().get();
		// Passing the opened intent back lets App match the result to the request the manager
		// made.
		shadowOf(app).receiveResult(opened.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	@Test
	public void productsPurchaseOwnedPurchasesAndConsume()
	{
		InAppPurchaseManagerImpl manager = setUpManager();
		assertTrue(manager.purchasesSupported());
		// Setup comes first, then the sync. Nothing is owned yet, so the sync reports an empty
		// array.
		assertEquals(Arrays.asList(call("NativeOnBillingSetupFinished(5)"), call("NativeOnSyncPurchasesFinished(5, <[Ljava.lang.String; length 0>)")),
				AppHarness.engineCalls("InAppPurchaseManagerImpl."));
		UserActionJson coins = manager.productDetails.get("coins");
		assertEquals("100 coins", InAppPurchaseManagerImpl.getProductDetailsTitle(coins));
		assertEquals(1990000, InAppPurchaseManagerImpl.getProductDetailsPriceAmountMicros(coins));
		assertEquals("USD", InAppPurchaseManagerImpl.getProductDetailsPriceCurrencyCode(coins));

		AppHarness.record();
		manager.getPurchasesList(false, new String[] {"coins", "gold"});
		// Details exist only for coins, so one entry is sent although two ids were asked for.
		assertEquals(Collections.singletonList(call("NativeQueryPurchases(5, <[Lcom.e1c.mobile.inappbilling.huawei.UserActionJson; length 1>)")), AppHarness.engineCalls());

		// the user pays (the test's own call lets the store's stand-in take the payment)
		IapClient.paymentAccepted = true;
		AppHarness.record();
		// True here only means the pay screen was started; the outcome arrives through
		// NativeFinishPurchase after pay().
		assertTrue(manager.queryPurchaseProcess("coins"));
		idle();
		pay();
		// The finish call carries the purchase JSON, whose contents vary between runs, so only its
		// start and end are compared.
		String finished = AppHarness.engineCalls(call("NativeFinishPurchase(")).get(0);
		assertTrue(finished, finished.startsWith(call("NativeFinishPurchase(5, true, \"coins\", \"{")));
		assertTrue(finished, finished.endsWith(", <[Ljava.lang.String; length 12>, null)"));
		assertTrue(manager.purchaseIsPurchased("coins"));
		// The receipt stored for coins is parsed back into a purchase object, which names coins as
		// its first product id.
		String receipt = manager.getPurchaseReceipt("coins");
		Object purchase = manager.getReceiptData(receipt);
		assertEquals(0, InAppPurchaseManagerImpl.getPurchaseState(purchase));
		assertEquals("coins", InAppPurchaseManagerImpl.getPurchaseProductIds(purchase)[0]);
		manager.getPurchasesList(true, new String[] {"coins"});
		assertTrue(AppHarness.engineCalls().contains(call("NativeQueryPurchases(5, <[Lcom.e1c.mobile.inappbilling.huawei.UserActionJson; length 0>)")));

		// the receipt is checked against the store's owned purchases
		AppHarness.record();
		// Validation answers later on the main looper, through NativeReceiptValidationFinish.
		manager.validatePurchaseReceiptOld(receipt);
		idle();
		assertEquals(Collections.singletonList(call("NativeReceiptValidationFinish(5, true)")), AppHarness.engineCalls());

		AppHarness.record();
		// Consuming also removes the purchase from IapClient's owned list. A second consume finds
		// nothing to consume and returns false.
		assertTrue(manager.queryConsumeProcess("coins"));
		idle();
		assertEquals(Collections.singletonList(call("NativeFinishConsume(5, true)")), AppHarness.engineCalls());
		assertFalse(manager.purchaseIsPurchased("coins"));
		assertTrue(IapClient.ownedPurchases.isEmpty());
		assertFalse(manager.queryConsumeProcess("coins"));
	}

	@Test
	public void anUnpaidOrUnknownPurchaseFinishesUnpaid()
	{
		InAppPurchaseManagerImpl manager = setUpManager();
		AppHarness.record();
		// paymentAccepted is still false from setUp, so the pay screen answers with a cancel, and
		// the finish reports an empty product id.
		assertTrue(manager.queryPurchaseProcess("coins"));
		idle();
		pay();
		// Gold is refused at once, without a pay screen, since the store never listed it.
		assertFalse(manager.queryPurchaseProcess("gold"));
		assertEquals(Arrays.asList(
				call("NativeFinishPurchase(5, false, \"\", null, <[Ljava.lang.String; length 0>, \"payment canceled\")"),
				call("NativeFinishPurchase(5, false, \"gold\", null, <[Ljava.lang.String; length 0>, \"Unknown product id\")")),
				AppHarness.engineCalls("InAppPurchaseManagerImpl."));
		assertFalse(manager.purchaseIsPurchased("coins"));

		// a receipt of nothing owned is not valid
		AppHarness.record();
		// The receipt is well formed, but IapClient owns nothing, so validation fails.
		manager.validatePurchaseReceiptOld("{\"productId\":\"coins\",\"purchaseToken\":\"t\",\"purchaseTime\":1}");
		idle();
		assertEquals(Collections.singletonList(call("NativeReceiptValidationFinish(5, false)")), AppHarness.engineCalls());
	}

	@Test
	public void withoutTheStoreNothingCanBeBoughtButStoredPurchasesStayReadable()
	{
		// Set before the manager is built. Setup still reports finished, but purchases are then
		// unsupported and every buying call returns false.
		IapClient.envReady = false;
		InAppPurchaseManagerImpl manager = new InAppPurchaseManagerImpl(6L, app);
		idle();
		assertEquals(Collections.singletonList(call("NativeOnBillingSetupFinished(6)")), AppHarness.engineCalls("InAppPurchaseManagerImpl."));
		assertFalse(manager.purchasesSupported());
		assertFalse(manager.purchaseIsPurchased("coins"));
		assertFalse(manager.syncPurchases(new String[] {"coins"}, false, false, false));
		assertFalse(manager.queryPurchaseProcess("coins"));
		assertEquals(call("NativeFinishPurchase(6, false, \"coins\", null, <[Ljava.lang.String; length 0>, \"Iap environment is not ready.\")"),
				AppHarness.engineCalls("InAppPurchaseManagerImpl.NativeFinishPurchase(").get(0));
	}

	@Test
	public void aReceiptIsValidOnlyWithTheSignatureOfItsKey() throws Exception
	{
		// A fresh 2048-bit RSA key pair is made per run. The receipt is the purchase JSON with its
		// Base64 SHA256withRSA signature appended. The key is the Base64 of the public key's X.509
		// encoding.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keys = generator.generateKeyPair();
		String data = "{\"productId\":\"coins\",\"purchaseState\":0}";
		Signature signer = Signature.getInstance("SHA256WithRSA");
		signer.initSign(keys.getPrivate());
		signer.update(data.getBytes(StandardCharsets.UTF_8));
		String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
		String key = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);

		// No idle() is needed here: this check uses only the receipt and the key.
		InAppPurchaseManagerImpl manager = new InAppPurchaseManagerImpl(5L, app);
		assertTrue(manager.validatePurchaseReceipt(data + signature, key));
		// Changing the data while keeping the signature fails. So does data with no signature, or
		// text that is not a receipt.
		assertFalse(manager.validatePurchaseReceipt(data.replace("coins", "gold") + signature, key));
		assertFalse(manager.validatePurchaseReceipt(data, key));
		assertFalse(manager.validatePurchaseReceipt("not a receipt", key));
	}
}
