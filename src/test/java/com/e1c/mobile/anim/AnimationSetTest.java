/*
 * Checks how the engine's animations run on a UIView. AnimationSet.addAnimation attaches each
 * property animation with a duration and an engine handle. UIViewTest.sync sets the values the
 * view keeps once they end. frame steps the view's animation at a chosen time. The first frame
 * starts the clock, and later frames move the view along and report each end to the engine through
 * NativeOnAnimationEnd. Tests also cover eased, repeated and reversed runs, replacing or removing
 * a running animation, and frames of image content.
 */
package com.e1c.mobile.anim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.view.animation.Transformation;

import com.e1c.mobile.AppHarness;
import com.e1c.mobile.UIView;
import com.e1c.mobile.UIViewTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.animation.PositionAnimation;
import app.animation.RotationAnimation;
import app.animation.ScaleAnimation2;

@RunWith(RobolectricTestRunner.class)
public class AnimationSetTest
{
	/** A view of 100 by 40 centred at (200, 50) on the engine's screen. */
	static UIView showView()
	{
		// Handle 2, 100 by 40, centred at (200, 50).
		return UIViewTest.launchShowing(UIView::create, 2, 100, 40, 200, 50);
	}

	/** Draws a frame of the view's animation at the time given, as the display does. */
	static Transformation frame(UIView view, long time)
	{
		Transformation transformation = new Transformation();
		// The first call with a given time starts the animation there, so frame(view, 1000) sets
		// time zero at 1000.
		view.getAnimation().getTransformation(time, transformation);
		view.getAnimation().willChangeTransformationMatrix();
		view.getAnimation().willChangeBounds();
		return transformation;
	}

	static PointF position(UIView view)
	{
		PointF point = new PointF();
		view.getPosition(point);
		return point;
	}

	@Test
	public void engineAnimatesEachPropertyAndHearsEachEnd()
	{
		UIView view = showView();
		// The last argument is the handle that the engine hears back when the animation ends. The
		// duration is 1000 ms.
		AnimationSet.addAnimation(view, AnimationSet.createPositionAnimation(false, 200, 300, 50, 150, view), 1000, 0, 0, false, 0, 71);
		AnimationSet.addAnimation(view, AnimationSet.createBoundsAnimation(false, 0, 0, 100, 40, 0, 0, 200, 80, view), 1000, 0, 0, false, 0, 72);
		AnimationSet.addAnimation(view, AnimationSet.createBackgroundColorAnimation(false, Color.BLACK, Color.WHITE, view), 1000, 0, 0, false, 0, 73);
		AnimationSet.addAnimation(view, AnimationSet.createBorderColorAnimation(false, Color.RED, Color.BLUE, view), 1000, 0, 0, false, 0, 74);
		AnimationSet.addAnimation(view, AnimationSet.createAlphaAnimation(false, 0, 1, view), 1000, 0, 0, false, 0, 75);
		AnimationSet.addAnimation(view, AnimationSet.createRotateAnimation(false, 0, 90, view), 1000, 0, 0, false, 0, 76);
		AnimationSet.addAnimation(view, AnimationSet.createScaleAnimation(false, 1, 2, 1, 3, view), 1000, 0, 0, false, 0, 77);
		// The engine then syncs the values that the view keeps once the animations end.
		UIViewTest.sync(view, 200, 80, 300, 150, Color.WHITE, 1);
		AnimationSet set = (AnimationSet)view.getAnimation();
		// The view stays at its start position until the first frame, even though the sync set the
		// end values.
		assertEquals(new PointF(200, 50), position(view));

		AppHarness.record();
		frame(view, 1000);
		// 1500 is halfway through a 1000 ms run, so every property is at its midpoint.
		Transformation half = frame(view, 1500);
		// x goes 200 to 300 and reaches 250. y goes 50 to 150 and reaches 100.
		assertEquals(new PointF(250, 100), position(view));
		RectF bounds = new RectF();
		view.getBounds(bounds);
		// The width goes 100 to 200 and reaches 150. The height goes 40 to 80 and reaches 60.
		assertEquals(new RectF(0, 0, 150, 60), bounds);
		// Each channel goes 0 to 255, and half of it is 127.5, held as 127.
		assertEquals(Color.rgb(127, 127, 127), ((GradientDrawable)view.getBackground()).getColor().getDefaultColor());
		// Red falls 255 to 127 and blue rises 0 to 127, so the colour shown is 127, 0, 127.
		assertEquals(Color.rgb(127, 0, 127), view.getBorderColor());
		assertEquals(0.5f, half.getAlpha(), 0.001f);
		assertEquals(45f, ((RotationAnimation)set.findAnimation(RotationAnimation.class, 32)).currentAngle, 0.001f);
		ScaleAnimation2 scale = (ScaleAnimation2)set.findAnimation(ScaleAnimation2.class, 64);
		assertEquals(1.5f, scale.currentScaleX, 0.001f);
		// X scale goes 1 to 2 and reaches 1.5. Y scale goes 1 to 3 and reaches 2.
		assertEquals(2f, scale.currentScaleY, 0.001f);
		assertTrue(AppHarness.engineCalls("UIView.NativeOnAnimationEnd(").isEmpty());

		frame(view, 2000);
		for (int handle = 71; handle <= 77; handle++)
			assertEquals(1, AppHarness.engineCalls("UIView.NativeOnAnimationEnd(" + handle + ", true)").size());
		assertTrue(set.isIdle());
		assertEquals(new PointF(300, 150), position(view));
		view.getBounds(bounds);
		assertEquals(new RectF(0, 0, 200, 80), bounds);
		assertEquals(Color.WHITE, ((GradientDrawable)view.getBackground()).getColor().getDefaultColor());
		assertEquals(1f, view.getAlpha(), 0);
		// The next sync takes the finished set off the view.
		UIViewTest.sync(view, 200, 80, 300, 150, Color.WHITE, 1);
		assertEquals(null, view.getAnimation());
	}

	@Test
	public void easingRepeatAndReverseShapeTheTimeline()
	{
		UIView view = showView();
		// This run is eased, repeated once and reversed. It moves only x, 200 to 300.
		AnimationSet.addAnimation(view, AnimationSet.createPositionAnimation(false, 200, 300, 50, 50, view), 1000, 0, 1, true, 4, 71);
		frame(view, 1000);
		frame(view, 1250);
		// A quarter of the time in, the eased curve stands at 40.84 of the 100 pixels, where a
		// linear run would stand at 25.
		assertEquals(200 + 40.84f, position(view).x, 0.01f);
		// The second run goes back: a quarter into it stands three quarters along the curve.
		AppHarness.record();
		frame(view, 2000);
		// The first run ends at 2000, and the reversed run starts from the next frame, 2010, at
		// the far end.
		frame(view, 2010);
		assertEquals(300f, position(view).x, 0.01f);
		frame(view, 2260);
		// 250 ms into the reversed run is a quarter back, which is three quarters along the curve:
		// 96.04.
		assertEquals(200 + 96.04f, position(view).x, 0.01f);
		assertTrue(AppHarness.engineCalls("UIView.NativeOnAnimationEnd(").isEmpty());
		frame(view, 3010);
		// The end is reported once, only after both runs. The second run, started at 2010, ends at
		// 3010.
		assertEquals(1, AppHarness.engineCalls("UIView.NativeOnAnimationEnd(71, ").size());
	}

	@Test
	public void aNewAnimationStartsWhereTheRunningOneStandsAndEndsIt()
	{
		UIView view = showView();
		AnimationSet.addAnimation(view, AnimationSet.createPositionAnimation(false, 200, 300, 50, 150, view), 1000, 0, 0, false, 0, 71);
		UIViewTest.sync(view, 100, 40, 300, 150, Color.BLACK, 1);
		frame(view, 1000);
		frame(view, 1500);

		AppHarness.record();
		// With true, the start comes from where the running animation stands: halfway, at (250,
		// 100). The other values are ignored.
		PositionAnimation next = (PositionAnimation)AnimationSet.createPositionAnimation(true, 0, 0, 0, 0, view);
		assertEquals(250f, next.startX, 0);
		assertEquals(100f, next.startY, 0);
		AnimationSet.addAnimation(view, next, 1000, 0, 0, false, 0, 72);
		// The replaced animation is reported as ended, with false because it did not finish.
		assertEquals(1, AppHarness.engineCalls("UIView.NativeOnAnimationEnd(71, false)").size());
		assertSame(next, ((AnimationSet)view.getAnimation()).findAnimation(PositionAnimation.class, 16));

		// Taken away by the engine, it hands back its handle and puts the synced value back, unreported.
		assertEquals(72, AnimationSet.removePositionAnimation(view));
		assertEquals(new PointF(300, 150), position(view));
		assertEquals(0, AnimationSet.removePositionAnimation(view));
		// Removal reports nothing, so only the end of 71 is still in the record.
		assertEquals(1, AppHarness.engineCalls("UIView.NativeOnAnimationEnd(").size());

		// Alpha and scale taken away leave the view as opaque and unscaled as it was.
		AnimationSet.addAnimation(view, AnimationSet.createAlphaAnimation(false, 0, 1, view), 1000, 0, 0, false, 0, 73);
		AnimationSet.addAnimation(view, AnimationSet.createScaleAnimation(false, 1, 2, 1, 3, view), 1000, 0, 0, false, 0, 74);
		assertEquals(73, AnimationSet.removeAlphaAnimation(view));
		assertEquals(74, AnimationSet.removeScaleAnimation(view));
		assertEquals(1f, view.getAlpha(), 0);
		assertEquals(1f, view.getScaleX(), 0);
		assertEquals(1f, view.getScaleY(), 0);
	}

	@Test
	public void framesOfTheContentFollowTheirDurations()
	{
		UIView view = showView();
		Bitmap[] frames = {Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888),
				Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)};
		// Most arguments leave the view as it is. The ones that matter here are the three frames
		// with their times of 100, 200 and 300 ms.
		view.doSync(false, false, false, false, false, 0, 0, false, 0, false, 0, false, 0, 0, 0, 0, false, 0, 0,
				false, 0, false, 1, 1, false, 1, false, false, 0, 0, 0, 0, true, frames, new int[] {100, 200, 300},
				false, 0, 0, 0, 4, 4, false, 0, 0, 0, 0, false, 0, false, false, false, 0, 0, 0, 0, false, false, false, 0);
		assertSame(frames[0], view.contentImage.drawable);
		frame(view, 1000);
		frame(view, 1250);
		// 250 ms in is past the first frame (0 to 100) and inside the second (100 to 300).
		assertSame(frames[1], view.contentImage.drawable);
		// A sync of other properties leaves them running.
		UIViewTest.sync(view, 100, 40, 210, 50, Color.WHITE, 1);
		frame(view, 1500);
		// 500 ms in falls inside the third frame, 300 to 600.
		assertSame(frames[2], view.contentImage.drawable);
		// They run round until the content changes.
		frame(view, 1600);
		frame(view, 1650);
		// 650 ms is past the 600 ms cycle, so it wraps round to 50 ms, which is the first frame
		// again.
		assertSame(frames[0], view.contentImage.drawable);
	}
}
