/*
 * Implements a floating ActionMode by hand: the menu lives in a MenuBuilder, the wrapped callback
 * fills it and supplies the content rectangle, and toolbar visibility comes from flags on
 * visibilityHelper (moving, hideRequested, outOfBounds, windowFocused) that update() recomputes.
 * The mode is also the Runnable posted on the originating view to end a timed hide, so
 * removeCallbacks(this) cancels any pending end. The toolbar and visibilityHelper are assigned
 * from outside after construction. The pre-draw, hide and focus paths use visibilityHelper without
 * a null check, so it must be set before they run. Only repositionToolbar tolerates a null
 * toolbar.
 */
package com.e1c.mobile;

import android.graphics.Rect;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * The floating context action mode that App starts for views of the root content: the callback
 * fills the menu, and the toolbar (an OverflowMenuHelper) shows it next to the content rectangle
 * that the callback reports, following the originating view as it moves. It has no title.
 */
public final class ActionModeOwner extends ActionMode implements Runnable
{
	/** Longest time the toolbar stays hidden on request. */
	public static final long MAX_HIDE_DURATION = 3000;
	/** Time the toolbar stays hidden after the originating view has last moved. */
	public static final long MOVE_HIDE_DURATION = 50;

	public final App activity;
	public final ActionModeCallbackWrapper callbackWrapper;
	public final View view;
	public final MenuBuilder menu;
	public OverflowMenuHelper toolbar;
	public ToolbarVisibilityHelper visibilityHelper;
	public final Rect contentRect = new Rect();
	public final Rect viewRect = new Rect();
	/**
	 * viewPosition is the view's latest location in window coordinates; previousViewPosition is
	 * the value updateViewLocationInWindow compares it with to detect a move.
	 */
	public final int[] viewPosition = new int[2];
	public final int[] previousViewPosition = new int[2];
	/**
	 * Set once by finish; after that repositionToolbar does nothing, and a second finish returns
	 * at once.
	 */
	public boolean finished;

	public ActionModeOwner(App activity, ActionModeCallbackWrapper callbackWrapper, View view)
	{
		this.activity = activity;
		this.callbackWrapper = callbackWrapper;
		this.view = view;
		// Items with no explicit show-as-action setting go into the toolbar when there is room,
		// and the rest go to the overflow.
		menu = new MenuBuilder(activity).setDefaultShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.setCallback(new MenuActionListener(this));
		setType(ActionMode.TYPE_FLOATING);
		view.getLocationInWindow(viewPosition);
		// Both positions start equal, so the first pre-draw after construction is not taken for a
		// move.
		previousViewPosition[0] = viewPosition[0];
		previousViewPosition[1] = viewPosition[1];
	}

	@Override
	public void invalidate()
	{
		// The menu is refilled first and the content rectangle is then asked for again, so one
		// invalidate updates both the items and the placement.
		callbackWrapper.onPrepareActionMode(this, menu);
		invalidateContentRect();
	}

	@Override
	public void invalidateContentRect()
	{
		// The callback writes contentRect in the view's own coordinates; repositionToolbar later
		// shifts it by the view's window position.
		callbackWrapper.onGetContentRect(this, view, contentRect);
		repositionToolbar();
	}

	/**
	 * Called before each draw of the originating view: while the view moves the toolbar is hidden,
	 * and it comes back next to the view once the view has stopped.
	 */
	public void updateViewLocationInWindow()
	{
		view.getLocationInWindow(viewPosition);
		if (viewPosition[0] != previousViewPosition[0] || viewPosition[1] != previousViewPosition[1])
		{
			previousViewPosition[0] = viewPosition[0];
			previousViewPosition[1] = viewPosition[1];
			// Each move pushes the end of the hide 50 ms further: the pending run is removed and
			// posted again. Example: while a view scrolls for 300 ms the toolbar stays hidden, and
			// it returns about 50 ms after the last frame in which the view moved.
			visibilityHelper.moving = true;
			visibilityHelper.update();
			view.removeCallbacks(this);
			view.postDelayed(this, MOVE_HIDE_DURATION);
		}
	}

	/**
	 * Gives the toolbar the content rectangle in window coordinates, cut to the visible part of the
	 * originating view; with nothing of it visible the toolbar is hidden.
	 */
	public void repositionToolbar()
	{
		if (finished || toolbar == null)
			return;
		Rect anchor = toolbar.anchorBounds;
		// Example: a content rectangle of (10,20)-(110,60) with the view at (0,300) gives an
		// anchor of (10,320)-(110,360).
		anchor.set(contentRect);
		anchor.offset(viewPosition[0], viewPosition[1]);
		// getGlobalVisibleRect fills viewRect and returns false when nothing of the view is
		// visible. Only then is intersect skipped; otherwise intersect both tests for overlap and
		// cuts anchor to the visible part.
		visibilityHelper.outOfBounds = !(view.getGlobalVisibleRect(viewRect) && anchor.intersect(viewRect));
		visibilityHelper.update();
	}

	/**
	 * Ends a hide on request or after a move.
	 */
	@Override
	public void run()
	{
		// Both hide reasons are cleared together, so a run posted for a move also ends a requested
		// hide, and the reverse.
		visibilityHelper.moving = false;
		visibilityHelper.hideRequested = false;
		repositionToolbar();
	}

	@Override
	public void hide(long duration)
	{
		// Example: DEFAULT_HIDE_DURATION becomes the system default first, and any value above
		// 3000 ms is then cut to 3000.
		if (duration == ActionMode.DEFAULT_HIDE_DURATION)
			duration = ViewConfiguration.getDefaultActionModeHideDuration();
		duration = Math.min(MAX_HIDE_DURATION, duration);
		view.removeCallbacks(this);
		// A duration of zero or less shows the toolbar at once and cancels any pending hide.
		if (duration <= 0)
		{
			run();
		}
		else
		{
			visibilityHelper.hideRequested = true;
			visibilityHelper.update();
			view.postDelayed(this, duration);
		}
	}

	public void onWindowFocusChanged(boolean hasFocus)
	{
		// Focus is a separate visibility flag: gaining focus does not clear moving or
		// hideRequested.
		visibilityHelper.windowFocused = hasFocus;
		visibilityHelper.update();
	}

	/**
	 * The callback wrapper's destroy step closes the toolbar and clears the activity's mode.
	 */
	@Override
	public void finish()
	{
		if (finished)
			return;
		finished = true;
		// The pending end of a hide is removed, so it cannot change the visibility flags after the
		// mode has ended.
		view.removeCallbacks(this);
		callbackWrapper.onDestroyActionMode(this);
	}

	@Override
	public Menu getMenu()
	{
		return menu;
	}

	@Override
	public MenuInflater getMenuInflater()
	{
		// A new inflater for each call, built on the activity's context.
		return new MenuInflater(activity);
	}

	/**
	 * The title, subtitle and custom view are not supported: the setters ignore their values and
	 * the getters below return null.
	 */
	@Override
	public void setTitle(CharSequence title)
	{
	}

	@Override
	public void setTitle(int resId)
	{
	}

	@Override
	public void setSubtitle(CharSequence subtitle)
	{
	}

	@Override
	public void setSubtitle(int resId)
	{
	}

	@Override
	public void setCustomView(View view)
	{
	}

	@Override
	public CharSequence getTitle()
	{
		return null;
	}

	@Override
	public CharSequence getSubtitle()
	{
		return null;
	}

	@Override
	public View getCustomView()
	{
		return null;
	}
}
