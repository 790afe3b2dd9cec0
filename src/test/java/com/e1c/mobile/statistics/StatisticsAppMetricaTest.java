/*
 * Tests StatisticsAppMetrica from App start-up to the calls it makes on AppMetrica, which are
 * logged as INFO lines under the tag AppMetrica. Each launch writes the statistics settings file
 * first, because App reads it at start to decide whether, and with which key, to activate
 * AppMetrica. metrica collects every such line logged so far in the test, so the asserted indices
 * count from the activation line.
 */
package com.e1c.mobile.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.e1c.mobile.App;
import com.e1c.mobile.AppHarness;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StatisticsAppMetricaTest
{
	/** Writes the statistics settings that the engine's provider data holds, then starts App. */
	private static StatisticsAppMetrica launchWithSettings(String settings) throws IOException
	{
		// The settings sit under ProviderData in the app's files directory, and the folder is
		// created first because a fresh test has none.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ProviderData/stts_common_settings.dat");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			out.write(settings.getBytes(StandardCharsets.UTF_8));
		}
		// Cleared so the cast below returns the object made by this launch, not one left from an
		// earlier launch in the same test.
		App.sStatisticsAppMetricaObject = null;
		AppHarness.launch();
		return (StatisticsAppMetrica) App.sStatisticsAppMetricaObject;
	}

	/** What reached AppMetrica, as its stand-in logs it. */
	private static List<String> metrica()
	{
		List<String> lines = new ArrayList<>();
		// Only INFO entries count, so other log levels under the same tag never shift the indices.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppMetrica"))
			if (item.type == Log.INFO)
				lines.add(item.msg);
		return lines;
	}

	@Test
	public void appStartsItAndTheEnginesEventsAndPurchasesReachAppMetrica() throws IOException
	{
		StatisticsAppMetrica statistics = launchWithSettings("Provider = AppMetrica\nApplicationKey = key-1\n");
		assertEquals("activate(apiKey=key-1, statisticsSending=false, crashReporting=true, nativeCrashReporting=true, locationTracking=true)",
				metrica().get(0));
		// Activation leaves sending off until the engine calls setActive.
		assertEquals(false, statistics.getActive());

		statistics.setActive(true, true);
		statistics.postEvent("Order", "Created", "42");
		statistics.postScreen("Catalog");
		// The count argument matches the array length. The report takes its price in micros from
		// "1990000", the currency from "RUB", the product from "gold" and the quantity from "2".
		statistics.postPurchasesInformation(new String[] {"o1", "gold", "inapp", "RUB", "1990000", "2"}, 6);
		statistics.flush();
		List<String> reported = metrica();
		assertEquals("reportEvent(Order, {\"label\":\"Created\", \"value\":\"42\"})", reported.get(3));
		assertEquals("reportEvent(Catalog, )", reported.get(4));
		assertEquals("reportRevenue(priceMicros=1990000, currency=RUB, productID=gold, quantity=2, payload={\"source\":\"Google Play\"})",
				reported.get(5));
		// The buffer holds the event, the screen and the revenue, so the flush sends 3.
		assertEquals("sendEventsBuffer(3 events)", reported.get(6));

		// switching off sends what is left first
		statistics.postEvent("Order", "Paid", "42");
		statistics.setActive(false, true);
		reported = metrica();
		assertEquals("sendEventsBuffer(1 events)", reported.get(8));
		assertEquals("setStatisticsSending(false)", reported.get(9));
	}

	@Test
	public void settingsOfAnotherProviderOrAPurchaseOfAnotherShapeReachNothing() throws IOException
	{
		// Keys may come in any order and with or without spaces around the equals sign; a provider
		// other than AppMetrica logs nothing at all.
		StatisticsAppMetrica statistics = launchWithSettings("ApplicationKey=key-2\nProvider=Firebase\n");
		assertTrue(metrica().isEmpty());

		statistics = launchWithSettings("ApplicationKey=key-3\nProvider=AppMetrica\n");
		// A launch with AppMetrica writes two lines, which is the baseline for the checks below.
		assertEquals(2, metrica().size());
		// Neither a five-field purchase nor one whose price is not a whole number of micros adds a
		// line.
		statistics.postPurchasesInformation(new String[] {"o1", "gold", "inapp", "RUB", "1990000"}, 5);
		statistics.postPurchasesInformation(new String[] {"o1", "gold", "inapp", "RUB", "1.99", "1"}, 6);
		assertEquals(2, metrica().size());
	}
}
