/*
 * Robolectric tests that drive the UI views as the native engine would and then check both the
 * Android view state and the calls recorded back to the engine. Each test first launches App
 * through AppHarness. It pushes properties with doSync and builds the view tree with
 * doSyncChildren under a 480 by 800 root. It advances the main looper so that layout, animations
 * and posted work run. AppHarness.record starts capturing native calls, and engineCalls counts
 * those whose text begins with a given prefix, so counts taken later in a test include the earlier
 * calls.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.LongFunction;

@RunWith(RobolectricTestRunner.class)
public class UIViewTest
{
	/** The engine's sync of a view: enabled, its size, its centre, its background and alpha. */
	public static void sync(IView view, float width, float height, float x, float y, int background, float alpha)
	{
		view.doSync(true, true, true, true, false, 0, 0, false, 0, true, background, true, 0, 0, width, height, true, x, y,
				false, 0, false, 1, 1, true, alpha, false, false, 0, 0, 0, 0, false, null, null,
				false, 0, 0, 0, 0, 0, false, 0, 0, 0, 0, false, 0, false, false, false, 0, 0, 0, 0, false, false, false, 0);
	}

	/** Shows a root view of 480 by 800 as the engine does, with the children given, and lays it out. */
	public static UIView showRoot(IView... children)
	{
		UIView root = (UIView)UIView.create(1);
		sync(root, 480, 800, 240, 400, Color.WHITE, 1);
		App.show(root);
		// The root is shown before its children are attached, and layOut then runs so that the
		// sizes and translations the tests read are laid out.
		root.doSyncChildren(children);
		layOut();
		return root;
	}

	/** Launches App and shows on its screen a view that the engine creates, of the size and centre given. */
	@SuppressWarnings("unchecked")
	public static <V extends IView> V launchShowing(LongFunction<IView> create, long handle, float width, float height, float x, float y)
	{
		AppHarness.launch();
		// The cast is unchecked, so if the factory makes another type the caller gets a
		// ClassCastException when the result is assigned.
		V view = (V)create.apply(handle);
		sync(view, width, height, x, y, Color.WHITE, 1);
		showRoot(view);
		return view;
	}

	/** Lets the main looper run a frame, as the display does. */
	static void layOut()
	{
		// Idling for 50 ms runs the tasks already queued on the main looper and any posted to fall
		// due within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	static MotionEvent touch(int action, float x, float y)
	{
		// The down time is 0, the event time is 10 and the meta state is 0.
		return MotionEvent.obtain(0, 10, action, x, y, 0);
	}

	@Test
	public void engineBuildsShowsHidesAndTouchesItsViews()
	{
		App app = AppHarness.launch();
		UIView child = (UIView)UIView.create(2);
		sync(child, 100, 40, 200, 50, Color.RED, 1);
		UIView root = showRoot(child);

		assertSame(root, app.contentView);
		assertSame(root, child.getParent());
		assertEquals(100, child.getWidth());
		assertEquals(40, child.getHeight());
		// The engine gives a centre and the view is placed by its top-left corner: 200 - 100/2 =
		// 150 and 50 - 40/2 = 30.
		assertEquals(150f, child.getTranslationX(), 0);
		assertEquals(30f, child.getTranslationY(), 0);
		assertEquals(Color.RED, ((GradientDrawable)child.getBackground()).getColor().getDefaultColor());

		AppHarness.record();
		// The point (160, 40) falls inside the child's box, which runs from 150 to 250 across and
		// 30 to 70 down, so the child gets the touch and stores the pointer at those root
		// coordinates.
		assertTrue(root.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 160, 40)));
		assertEquals(1, AppHarness.engineCalls("UIView.NativeOnTouchEvent(2, 0, 10, 0, 1, ").size());
		assertEquals(160f, UIView.pointerXs[0], 0);
		assertEquals(40f, UIView.pointerYs[0], 0);

		child.setVisible(false);
		assertEquals(View.INVISIBLE, child.getVisibility());
		root.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 160, 40));
		// Recording is still on, so the count for handle 2 stays at 1; the hidden child no longer
		// takes the touch, and the root with handle 1 receives it instead.
		assertEquals(1, AppHarness.engineCalls("UIView.NativeOnTouchEvent(2, ").size());
		assertEquals(1, AppHarness.engineCalls("UIView.NativeOnTouchEvent(1, 0, ").size());

		child.detachNative();
		assertEquals(0, root.getChildCount());
		// Once detached, the view leaves its parent and stops handling touches.
		assertFalse(child.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10)));
	}

	@Test
	public void aViewIsEnabledOnlyUnderAnEnabledRootAndWhenNotNearlyTransparent()
	{
		AppHarness.launch();
		UIView child = (UIView)UIView.create(2);
		sync(child, 100, 40, 200, 50, Color.RED, 1);
		UIView root = showRoot(child);
		assertTrue(child.isEnabledRecursive());

		// Turning off only the root's flag is enough to disable the child, because
		// isEnabledRecursive takes the ancestors into account.
		root.enabledFlag = false;
		assertFalse(child.isEnabledRecursive());
		root.enabledFlag = true;

		// An alpha of 0.05 disables the view even though the root is enabled, and then no touch
		// reaches the engine with its handle.
		sync(child, 100, 40, 200, 50, Color.RED, 0.05f);
		assertFalse(child.isEnabledRecursive());
		AppHarness.record();
		root.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 160, 40));
		assertTrue(AppHarness.engineCalls("UIView.NativeOnTouchEvent(2, ").isEmpty());
	}

	@Test
	public void syncingChildrenPutsThemInTheEnginesOrderAndDropsTheRest()
	{
		AppHarness.launch();
		UIView a = (UIView)UIView.create(2), b = (UIView)UIView.create(3), c = (UIView)UIView.create(4);
		UIView root = showRoot(a, b, c);
		// Children are reordered to match the array, and b, which is not in it, is removed and has
		// no parent afterwards.
		root.doSyncChildren(new IView[] {c, a});
		assertEquals(2, root.getChildCount());
		assertSame(c, root.getChildAt(0));
		assertSame(a, root.getChildAt(1));
		assertEquals(null, b.getParent());

		// A child of another view moves here, and both surplus children go.
		UIView other = (UIView)UIView.create(5), d = (UIView)UIView.create(6);
		other.doSyncChildren(new IView[] {d});
		// The view d is taken out of other and attached to root, while a and c, which are not in
		// the new array, are dropped from root.
		root.doSyncChildren(new IView[] {d});
		assertEquals(1, root.getChildCount());
		assertSame(d, root.getChildAt(0));
		assertEquals(0, other.getChildCount());
	}

	@Test
	public void textIsDrawnByTheEngineUnlessAContentImageIsSet()
	{
		UIText text = launchShowing(UIText::create, 5, 120, 30, 60, 15);
		Canvas canvas = new Canvas(Bitmap.createBitmap(120, 30, Bitmap.Config.ARGB_8888));

		AppHarness.record();
		text.draw(canvas);
		// The prefix fixes the handle, the graphics object the engine draws into, and the size 120
		// by 30.
		assertEquals(1, AppHarness.engineCalls("UIText.NativeOnDraw(5, <com.e1c.mobile.GraphicsImpl>, 120, 30)").size());

		text.setContentImage(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		text.draw(canvas);
		// The count is still 1, because drawing with a content image set makes no new engine call.
		assertEquals(1, AppHarness.engineCalls("UIText.NativeOnDraw(").size());
	}

	/** The engine's sync of a view's image and its alignment; with no image, of the alignment alone. */
	private static void syncImage(IView view, Bitmap image, int alignment)
	{
		// With a null image the content flag is false, so the image already set is kept and only
		// the alignment changes.
		boolean content = image != null;
		view.doSync(false, false, false, false, false, 0, 0, false, 0, false, 0, false, 0, 0, 0, 0, false, 0, 0,
				false, 0, false, 1, 1, false, 1, false, false, 0, 0, 0, 0, content, image, null,
				false, 0, 0, 0, content ? image.getWidth() : 0, content ? image.getHeight() : 0, false, 0, 0, 0, 0,
				true, alignment, false, false, false, 0, 0, 0, 0, false, false, false, 0);
	}

	@Test
	public void aLargeImageAtItsOwnSizeShowsThePartThatItsAlignmentPicks()
	{
		UIView view = launchShowing(UIView::create, 7, 100, 100, 50, 50);
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		Bitmap image = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.RED);
		int[] blue = new int[100 * 100];
		Arrays.fill(blue, Color.BLUE);
		// The image is red except for its bottom-right 100 by 100 quarter, which is blue; the view
		// shows a 100 by 100 window of it at its own size.
		image.setPixels(blue, 0, 100, 100, 100, 100, 100);

		syncImage(view, image, 8); // left top
		view.draw(canvas);
		// Under left-top alignment the window is the top-left quarter, so even its far corner (99,
		// 99) is red.
		assertEquals(Color.RED, view.contentImage.scaledCache.getPixel(99, 99));
		syncImage(view, null, 11); // right bottom: the same visible size, another part
		view.draw(canvas);
		// Under right-bottom alignment the window is the bottom-right quarter, so its first pixel
		// (0, 0) is blue.
		assertEquals(Color.BLUE, view.contentImage.scaledCache.getPixel(0, 0));
	}

	@Test
	public void activityIndicatorSpinsWhileRunningAndShowsProgressWhenStopped()
	{
		UIActivityIndicator spinner = launchShowing(UIActivityIndicator::create, 6, 40, 40, 20, 20);
		Canvas canvas = new Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));

		spinner.doAISync(true, 3, false, 0, 0, true, true, false, false, true, Color.BLUE);
		spinner.draw(canvas);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// Each drawn frame followed by 50 ms moves headIndex forward by one, and the alpha at slot
		// 0 goes from 255 after the first step to 235 after the second.
		assertEquals(1, spinner.headIndex);
		assertEquals(255, spinner.alphas[0]);
		spinner.draw(canvas);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertEquals(2, spinner.headIndex);
		assertEquals(235, spinner.alphas[0]);

		spinner.syncHourglassAI(true, false);
		// Syncing the hourglass mode clears the handler that drove the spinning.
		assertEquals(null, spinner.handler);
		spinner.doAISync(false, 0, true, 5, 10, false, false, false, false, false, 0);
		assertEquals(255, spinner.alphas[5]);
		assertEquals(0, spinner.alphas[6]);
		// With the handler gone, 200 ms of idle time no longer moves headIndex.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(2, spinner.headIndex);
	}

	@Test
	public void adViewTellsTheEngineOfTheAppsRotation()
	{
		App app = AppHarness.launch();
		IView ad = UIAdView.create(8);
		showRoot(ad);
		Configuration rotated = new Configuration(app.getResources().getConfiguration());
		// The new orientation is the opposite of the current one, so the configuration counts as a
		// rotation whichever way the test device starts.
		rotated.orientation = rotated.orientation == Configuration.ORIENTATION_PORTRAIT ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
		AppHarness.record();
		app.onConfigurationChanged(rotated);
		assertEquals(1, AppHarness.engineCalls("UIAdView.NativeOnAppRotate(8)").size());

		ad.detachNative();
		app.onConfigurationChanged(new Configuration(app.getResources().getConfiguration()));
		// Recording is still on, so the count staying at 1 shows that a detached ad view is told
		// nothing more.
		assertEquals(1, AppHarness.engineCalls("UIAdView.NativeOnAppRotate(").size());
	}

	/** A photo view of 200 by 100 showing a picture of the same size, on the engine's screen. */
	static ZoomablePhotoView showPhoto(App app)
	{
		ZoomablePhotoView photo = new ZoomablePhotoView(app);
		photo.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
		UIView root = showRoot();
		root.addView(photo);
		// The photo is added directly with addView rather than synced by the engine, so it is
		// measured and laid out by hand at 200 by 100.
		photo.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		photo.layout(0, 0, 200, 100);
		return photo;
	}

	static float translationX(ZoomablePhotoView photo)
	{
		float[] values = new float[9];
		photo.getImageMatrix().getValues(values);
		// MTRANS_X is the horizontal offset of the image in view pixels, so it shows how a zoom or
		// pan has shifted the picture.
		return values[Matrix.MTRANS_X];
	}

	@Test
	public void photoZoomsOnDoubleTapAndPansWhenZoomed()
	{
		App app = AppHarness.launch();
		ZoomablePhotoView photo = showPhoto(app);
		photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 50, 0));
		// The second tap comes 100 ms after the first one is released and at the same point, so
		// the two taps make a double tap that starts an animation in state 4.
		photo.dispatchTouchEvent(MotionEvent.obtain(150, 150, MotionEvent.ACTION_DOWN, 100, 50, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(150, 200, MotionEvent.ACTION_UP, 100, 50, 0));
		assertEquals(4, photo.state);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(3f, photo.scale, 0);
		assertEquals(0, photo.state);
		// Zooming to 3 about the tap at x = 100 gives 100 - 3 * 100 = -200; the scaled image is
		// 600 wide, so the offset can range from -400 to 0.
		assertEquals(-200f, translationX(photo), 0.5f);

		photo.dispatchTouchEvent(MotionEvent.obtain(1000, 1000, MotionEvent.ACTION_DOWN, 100, 50, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(1000, 1010, MotionEvent.ACTION_MOVE, 140, 50, 0));
		// Dragging 40 to the right moves the image from -200 to -160.
		assertEquals(-160f, translationX(photo), 0.5f);
		photo.dispatchTouchEvent(MotionEvent.obtain(1000, 1020, MotionEvent.ACTION_MOVE, 400, 50, 0));
		// A further drag to 400 would give -200 + 300 = 100, but the offset is held at 0 so the
		// image's left edge does not come in past the view's left edge.
		assertEquals(0f, translationX(photo), 0.5f);
	}

	/**
	 * Builds a two-finger event with pointer ids 0 and 1 at x0 and x1, both at y = 50; pinch sizes
	 * depend only on the distance between them.
	 */
	static MotionEvent pinch(int action, long time, float x0, float x1)
	{
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++)
		{
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = i == 0 ? x0 : x1;
			coords[i].y = 50;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		return MotionEvent.obtain(0, time, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void pinchBeyondTheLargestZoomSpringsBackToIt()
	{
		App app = AppHarness.launch();
		ZoomablePhotoView photo = showPhoto(app);
		photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -200, 50, 0));
		// Setting pointer index 1 in the action marks the second finger as the one going down, so
		// the pinch starts with a span of 400 - (-200) = 600.
		photo.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, -200, 400));
		photo.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 20, -800, 1000));
		photo.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 30, -2000, 2200));
		photo.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 40, -4000, 4200));
		assertEquals(2, photo.state);
		// The span grows to 8200, about 13.7 times larger, yet the scale stops at 3.75 while the
		// pinch in state 2 goes on.
		assertEquals(3.75f, photo.scale, 0);
		photo.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, -4000, 4200));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// After both fingers lift and 600 ms pass, the scale settles back to 3, the same scale
		// that a double tap reaches.
		assertEquals(3f, photo.scale, 0.001f);
	}
}
