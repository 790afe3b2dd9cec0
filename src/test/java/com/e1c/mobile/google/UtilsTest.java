/*
 * Robolectric test for the Play in-app review request. Utils.showInputAppRate asks the review
 * client for a flow, which opens PlayCoreDialogWrapperActivity over App. That activity launches
 * the store's review screen through an IntentSender. The test answers that screen and checks that
 * the flow finishes and the engine hears nothing.
 */
package com.e1c.mobile.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.e1c.mobile.App;
import com.e1c.mobile.AppHarness;
import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest
{
	@Test
	public void aReviewRequestOpensThePlayStoresReviewFlowOverAppAndTheUserLeavesIt()
	{
		App app = AppHarness.launch();
		// Play services are available in the default launch, so the review can go ahead.
		assertTrue(Utils.checkServices(app));
		AppHarness.record();
		Utils.showInputAppRate(app);
		// the review client gets the flow from the Play Store's review service and opens it over App
		AppHarness.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent flow = shadowOf(app).getNextStartedActivity();
		assertEquals(PlayCoreDialogWrapperActivity.class.getName(), flow.getComponent().getClassName());
		ActivityController<PlayCoreDialogWrapperActivity> controller =
				Robolectric.buildActivity(PlayCoreDialogWrapperActivity.class, flow).create();
		ShadowActivity screen = shadowOf(controller.get());
		// the store's review screen is shown; the user leaves it and the flow finishes, back to App
		ShadowActivity.IntentSenderRequest review = screen.getLastIntentSenderRequest();
		// RESULT_OK for the request the wrapper sent is enough to finish it.
		screen.callOnActivityResult(review.requestCode, Activity.RESULT_OK, null);
		assertTrue(controller.get().isFinishing());
		// the review's outcome reaches neither the engine nor the user
		assertEquals(Collections.emptyList(), AppHarness.engineCalls());
	}
}
