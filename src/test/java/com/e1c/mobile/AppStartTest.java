/*
 * Checks what launching App does. AppHarness.launch starts the activity and records every call
 * made into the native engine, so each test asserts on those calls by their text prefix. The first
 * test checks the splash view and the load-then-init calls. The second test runs the
 * library-failure task by hand and checks that only the dialog's close button finishes the
 * activity.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest
{
	@Test
	public void launchShowsTheSplashLoadsTheEngineAndRunsItsInit()
	{
		App app = AppHarness.launch();
		// App.sActivity is a static that points at the launched activity. Other tests reach the
		// activity through it, for example AccountManager.get(App.sActivity) in the contacts
		// tests.
		assertEquals(app, App.sActivity);
		// the splash: the logo asset that fits the screen, in a UIView over the whole window
		UIView splash = (UIView) ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0);
		assertNotNull(splash.contentImage.drawable);
		// The native libraries are loaded exactly once per launch; a second load would show up as
		// a second recorded call.
		assertEquals(1, AppHarness.engineCalls("App.NativeLoadLibs(").size());
		assertEquals("App.NativeAppInit(null)", AppHarness.engineCalls("App.NativeAppInit(").get(0));
	}

	@Test
	public void withoutTheLibrariesTheErrorDialogClosesApp()
	{
		App app = AppHarness.launch();
		// what App.run posts when a library fails to load
		new BackgroundTask(1, app).run();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.error_load_libraries_title), shadowOf(dialog).getTitle().toString());
		assertEquals(app.getString(R.string.error_load_libraries_message), shadowOf(dialog).getMessage().toString());
		assertEquals(app.getString(R.string.error_load_libraries_close),
				dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// Showing the error dialog must not finish the activity by itself; only pressing the
		// negative button does.
		assertFalse(app.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs the work that the click posted to the main looper, so the dismissal and finish()
		// have both happened before the next assertions.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertTrue(app.isFinishing());
	}
}
