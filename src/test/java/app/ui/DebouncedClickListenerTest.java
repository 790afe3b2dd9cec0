package app.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.e1c.mobile.App;
import com.e1c.mobile.AppHarness;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class DebouncedClickListenerTest
{
	@Test
	public void clicksWithin300msOfTheLastAcceptedOneAreDropped()
	{
		App app = AppHarness.launch();
		List<View> clicked = new ArrayList<>();
		View button = new View(app);
		button.setOnClickListener(new DebouncedClickListener(clicked::add));

		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		button.performClick();
		ShadowSystemClock.advanceBy(Duration.ofMillis(299));
		button.performClick();
		assertEquals(1, clicked.size());

		// the dropped click does not restart the interval
		ShadowSystemClock.advanceBy(Duration.ofMillis(1));
		button.performClick();
		assertEquals(2, clicked.size());
		assertEquals(button, clicked.get(1));
	}
}
