/*
 * Tests UIThread's dispatch of engine work: a work item and a timer whose callbacks are reported
 * with their handles, calls queued from a non-UI thread and an hourglass sync. The work runs
 * asynchronously, so AppHarness.waitFor polls until a recorded call appears before anything is
 * asserted.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UIThreadTest
{
	@Test
	public void engineWorkRunsOnTheExecutorAndOnTheUiThread() throws InterruptedException
	{
		AppHarness.launch();
		UIThread.dispatchWorkItem(31);
		// Handle 32 with 20 as the timer argument; the wait below ends only once its callback is
		// recorded.
		UIThread.dispatchTimer(32, 20);
		AppHarness.waitFor(() -> !AppHarness.engineCalls("UIThread.timerCallback(32)").isEmpty());
		assertEquals(1, AppHarness.engineCalls("UIThread.workItemCallback(31)").size());

		// two calls queued from the engine's thread before the UI thread runs: each runs once
		Thread engine = new Thread(() -> { UIThread.runOnUiThread(33); UIThread.runOnUiThread(34); });
		engine.start();
		engine.join();
		UIThread.syncHourglassOnUIThread();
		// Once the hourglass sync is recorded, both queued calls are expected to have run, each
		// once and in order.
		AppHarness.waitFor(() -> !AppHarness.engineCalls("UIThread.NativeHourglassSync(").isEmpty());
		assertEquals(Arrays.asList("UIThread.PerformOnSystemThread(33)", "UIThread.PerformOnSystemThread(34)"),
				AppHarness.engineCalls("UIThread.PerformOnSystemThread("));
		// Handle 31 was posted as a work item, so it must never come back as a timer callback.
		assertTrue(AppHarness.engineCalls("UIThread.timerCallback(31)").isEmpty());
	}
}
