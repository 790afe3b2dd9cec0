package com.e1c.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest
{
	@Test
	public void launchLoadsTheEngineAndRunsItsInit()
	{
		App app = AppHarness.launch();
		assertEquals(app, App.sActivity);
		assertEquals(1, AppHarness.engineCalls("App.NativeLoadLibs(").size());
		assertNotNull(AppHarness.engineCalls("App.NativeAppInit(").get(0));
	}
}
