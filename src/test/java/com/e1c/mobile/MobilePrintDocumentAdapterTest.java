/*
 * Drives MobilePrintDocumentAdapter by hand. doPrint registers job 5, and the test builds an
 * adapter with the fields a print job would carry, then lays out an A4 page. It checks the engine
 * call carrying the page size and margins in points, and the failed layout when no pages come
 * back. It also checks that onFinish completes the job only once and that later layouts no longer
 * reach the engine.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.CancellationSignal;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The system print path: the engine starts a print job (doPrint), and the print framework lays the
 * document out through MobilePrintDocumentAdapter, which asks the engine for the pages. Robolectric
 * has no print spooler: the test makes its calls to the adapter, as doPrint sets it up.
 */
@RunWith(RobolectricTestRunner.class)
public class MobilePrintDocumentAdapterTest
{
	@Test
	public void layoutAsksTheEngineForThePagesOfThePaperAndTheJobCompletesOnce()
	{
		App app = AppHarness.launch();
		MobilePrintDocumentAdapter.doPrint(5, true, true);

		MobilePrintDocumentAdapter adapter = new MobilePrintDocumentAdapter();
		// Set by hand because there is no print framework to do it; the handle ties the engine
		// calls to job 5.
		adapter.printJobHandle = 5;
		adapter.context = app.getApplicationContext();
		adapter.printing = true;
		List<String> results = new ArrayList<>();
		PrintDocumentAdapter.LayoutResultCallback callback = new PrintDocumentAdapter.LayoutResultCallback()
		{
			@Override
			public void onLayoutFinished(PrintDocumentInfo info, boolean changed)
			{
				results.add("finished " + info.getPageCount());
			}

			@Override
			public void onLayoutFailed(CharSequence error)
			{
				results.add("failed " + error);
			}
		};
		// Sizes are in mils, and points are mils × 72 / 1000: 8270 gives 595.44 and 11690 gives
		// 841.68, truncated to 595 and 841; margins of 500 and 1000 give 36 and 72.
		PrintAttributes a4 = new PrintAttributes.Builder()
			.setMediaSize(PrintAttributes.MediaSize.ISO_A4)
			.setResolution(new PrintAttributes.Resolution("r", "300 dpi", 300, 300))
			.setMinMargins(new PrintAttributes.Margins(500, 1000, 500, 1000))
			.build();
		adapter.onLayout(null, a4, new CancellationSignal(), callback, null);
		// A4 is 8270 x 11690 mils: 595 x 841 points, margins of 36 and 72 points; the engine stand-in has no pages
		assertTrue(AppHarness.engineCalls().contains("MobilePrintDocumentAdapter.nativeOnPaginatePage(595, 841, 36, 72, 72, 5)"));
		assertEquals("[failed Page count calculation failed.]", results.toString());

		// Called twice, yet the engine hears nativeOnComplete only once.
		adapter.onFinish();
		adapter.onFinish();
		assertEquals(1, AppHarness.engineCalls("MobilePrintDocumentAdapter.nativeOnComplete(5)").size());
		// After finish, a layout still answers the callback, making two results, but it does not
		// ask the engine for pages again.
		adapter.onLayout(null, a4, new CancellationSignal(), callback, null);
		assertEquals(1, AppHarness.engineCalls("MobilePrintDocumentAdapter.nativeOnPaginatePage(").size());
		assertEquals(2, results.size());
	}
}
