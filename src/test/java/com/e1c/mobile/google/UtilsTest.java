package com.e1c.mobile.google;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.e1c.mobile.App;
import com.e1c.mobile.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest
{
	@Test
	public void withoutPlayServicesAndThePlayStoreNoReviewIsShown()
	{
		App app = AppHarness.launch();
		assertFalse(Utils.checkServices(app));
		// the review request fails without the Play Store, so the review flow is not launched
		Utils.showInputAppRate(app);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
