/*
 * Checks that the application installs CrashHandler as the default uncaught handler. It also
 * checks that ErrorActivity, given a stack in the "stack" extra, shows a generic message first and
 * the stack only on request.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ErrorActivityTest
{
	@Test
	public void anUncaughtExceptionIsReportedWithItsStack()
	{
		// the application sends what no thread catches to CrashHandler, which starts ErrorActivity so
		E1cApplication application = (E1cApplication) RuntimeEnvironment.getApplication();
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		Intent report = new Intent(application, ErrorActivity.class).putExtra("stack", "java.lang.IllegalStateException: x");
		ErrorActivity activity = Robolectric.buildActivity(ErrorActivity.class, report).setup().get();
		TextView message = activity.findViewById(R.id.tvErrorMessage);
		// At first the generic message stands in place of the stack, and the copy button is gone.
		assertEquals(activity.getString(R.string.lang_msg_unknown_error), message.getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.btnCopy).getVisibility());

		activity.findViewById(R.id.btnMore).performClick();
		// More swaps in the stack and hides itself; Copy then puts the same text on the clipboard.
		assertEquals("java.lang.IllegalStateException: x", message.getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.btnMore).getVisibility());
		activity.findViewById(R.id.btnCopy).performClick();
		ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
		assertEquals("java.lang.IllegalStateException: x", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		activity.findViewById(R.id.btnOk).performClick();
		// Ok ends the activity.
		assertTrue(activity.isFinishing());
	}
}
