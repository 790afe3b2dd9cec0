/*
 * Hosts a single child view for an ad and passes app lifecycle events to native code under this
 * view's handle. create registers the view as a lifecycle listener on the activity, and
 * detachNative unregisters it and drops the child. setAdView swaps the child, and native code
 * calls layoutAdView to center it within a given size.
 */
package com.e1c.mobile;

import android.annotation.SuppressLint;
import android.view.Display;
import android.view.View;

import androidx.annotation.Keep;

@SuppressLint("ViewConstructor")
class UIAdView extends UIView implements LifecycleListener
{
	public View adView;

	public UIAdView() {}

	@Keep
	public static IView create(long nativeHandle)
	{
		UIAdView adView = new UIAdView();
		adView.nativeHandle = nativeHandle;
		adView.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		// This registration lasts until detachNative; until then, start, stop, rotate and destroy
		// events reach native code.
		App.sActivity.addLifecycleListener(adView);
		return adView;
	}

	@Override
	public void onResume() {}

	@Override
	public void onPause() {}

	@Override
	public void onStart()
	{
		NativeOnAppStart(nativeHandle);
	}

	@Override
	public void onStop()
	{
		NativeOnAppStop(nativeHandle);
	}

	@Override
	public void onRotate()
	{
		NativeOnAppRotate(nativeHandle);
	}

	@Override
	public void onDestroy()
	{
		NativeOnAppDestroy(nativeHandle);
		adView = null;
	}

	@Override
	public void detachNative()
	{
		App.sActivity.removeLifecycleListener(this);
		if (adView != null)
		{
			removeView(adView);
			adView = null;
		}
		super.detachNative();
	}

	@Keep
	public void setAdView(View adView)
	{
		// Passing the same view again does nothing; passing null just removes the current child.
		if (this.adView != adView)
		{
			if (this.adView != null)
			{
				removeView(this.adView);
				this.adView = null;
			}
			this.adView = adView;
			if (adView != null)
			{
				addView(adView);
			}
		}
	}

	@Keep
	private void layoutAdView(int width, int height)
	{
		if (adView != null)
		{
			Display display     = App.sActivity.getWindowManager().getDefaultDisplay();
			int     displayWidth  = display.getWidth();
			int     displayHeight = display.getHeight();

			// Width is capped at the display width and height is left free, so the ad picks its
			// natural height.
			adView.measure(MeasureSpec.makeMeasureSpec(displayWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(displayHeight, MeasureSpec.UNSPECIFIED));
			int adWidth  = adView.getMeasuredWidth();
			int adHeight = adView.getMeasuredHeight();

			// For a width of 400, a height of 100 and a 320x50 ad, this gives left 40 and top 25;
			// an ad larger than the area is pinned to 0.
			int adLeft = Math.max(0, (width - adWidth) / 2);
			int adTop  = Math.max(0, (height - adHeight) / 2);
			adView.layout(adLeft, adTop, adLeft + adWidth, adTop + adHeight);
		}
	}

	public static native void NativeOnAppStart(long id);

	public static native void NativeOnAppStop(long id);

	public static native void NativeOnAppRotate(long id);

	public static native void NativeOnAppDestroy(long id);
}
