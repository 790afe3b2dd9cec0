/*
 * Shows screen-share frames for one track: setScreenTrack finds the track's slot in the shared
 * media registry and makes this view the slot's target.
 */
package com.e1c.mobile;

import android.content.Context;
import android.util.SparseArray;

import androidx.annotation.Keep;

import com.e1c.mobile.videocalls.RendererSlot;

import app.appset.MediaRegistry;
import app.dispatch.TaskRunnable;

public class UIRTCScreenRendererView extends UIView
{
	public static final int defaultMode = 0;

	@Keep
	public static IView create(long nativeHandle)
	{

		UIRTCScreenRendererView view = new UIRTCScreenRendererView(App.sActivity.getApplicationContext());
		view.nativeHandle = nativeHandle;
		// Drawing stays enabled so frames handed in by TaskRunnable (kind 14) are painted.
		view.setWillNotDraw(false);
		return view;
	}

	public UIRTCScreenRendererView(Context context)
	{
		super(context);
	}

	@Keep
	public void setScreenTrack(long trackId)
	{
		// The native track id is cast to int for the SparseArray lookup; the view stored here is
		// where later frames for this slot are delivered.
		RendererSlot slot = (RendererSlot) ((SparseArray) MediaRegistry.getInstance().rendererSlots).get((int)trackId);
		slot.view = this;
		if (slot.bitmap != null)
		{
			// A bitmap already in the slot is handed to the UI thread at once, so the view does
			// not stay blank until the next frame.
			App.sActivity.runOnUiThread(new TaskRunnable(this, 14, slot.bitmap));
		}
	}
}
