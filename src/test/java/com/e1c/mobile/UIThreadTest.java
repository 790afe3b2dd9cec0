package com.e1c.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UIThreadTest
{
	@Test
	public void engineWorkRunsOnTheExecutorAndOnTheUiThread()
	{
		AppHarness.launch();
		UIThread.dispatchWorkItem(31);
		UIThread.dispatchTimer(32, 20);
		AppHarness.waitFor(() -> !AppHarness.engineCalls("UIThread.timerCallback(32)").isEmpty());
		assertEquals(1, AppHarness.engineCalls("UIThread.workItemCallback(31)").size());

		UIThread.runOnUiThread(33);
		UIThread.syncHourglassOnUIThread();
		AppHarness.waitFor(() -> !AppHarness.engineCalls("UIThread.NativeHourglassSync(").isEmpty());
		assertEquals(1, AppHarness.engineCalls("UIThread.PerformOnSystemThread(33)").size());
		assertTrue(AppHarness.engineCalls("UIThread.timerCallback(31)").isEmpty());
	}
}
