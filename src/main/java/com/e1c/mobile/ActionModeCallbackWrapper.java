/*
 * Wraps a platform ActionMode.Callback for an App activity and passes most calls straight through.
 * Two optional methods are looked up once by reflection in the constructor and are used only when
 * found. On destroy it clears the activity's action-mode state, tells the window callback that the
 * mode finished and asks the decor view to refit system windows. onPrepareActionMode also asks for
 * that refit before it delegates.
 */
package com.e1c.mobile;

import android.graphics.Rect;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import java.lang.reflect.Method;

public final class ActionModeCallbackWrapper implements App.IActionModeCallback2
{
	public final ActionMode.Callback callback;
	public final App activity;
	public Method requestFitSystemWindowsMethod;
	/**
	 * Set only when the wrapped callback's runtime class has a public onGetContentRect with these
	 * parameter types; otherwise it stays null and a default rect is used.
	 */
	public Method contentRectMethod;
	
	public ActionModeCallbackWrapper(App activity, ActionMode.Callback callback)
	{
		super();
		this.activity = activity;
		this.callback = callback;
		try {
		    requestFitSystemWindowsMethod = View.class.getMethod("requestFitSystemWindows");
		}catch (Throwable ignored){};
		try {
	    	contentRectMethod = callback.getClass().getMethod("onGetContentRect", ActionMode.class, View.class, Rect.class);
		}catch (Throwable ignored){};
	}
	
	@Override
	public final boolean onActionItemClicked(ActionMode mode, MenuItem item)
	{
		return callback.onActionItemClicked(mode, item);
	}

	@Override
	public final boolean onCreateActionMode(ActionMode mode, Menu menu)
	{
		return callback.onCreateActionMode(mode, menu);
	}

	@Override
	public final void onDestroyActionMode(ActionMode mode)
	{
		callback.onDestroyActionMode(mode);
		
		final int current_orientation = App.deviceOrientation;
		activity.cleanUpActionMode();
		activity.actionMode = null;

		Window window = activity.getWindow();
		boolean is_destroyed = false;
		try {
			// If the reflective isDestroyed call fails, is_destroyed stays false and the window is
			// treated as live.
			is_destroyed = (boolean)Window.class.getMethod("isDestroyed").invoke(window);
		}catch (Throwable ignored){};
		if (window.getCallback() != null && !is_destroyed)
		{
			try
			{
				// A window callback that lacks this method throws AbstractMethodError, which is
				// ignored so the cleanup still finishes.
				window.getCallback().onActionModeFinished(mode);
			}
			catch (AbstractMethodError e)
			{
			}
		}
		
		// Ask the decor view to reapply system window insets
		if (requestFitSystemWindowsMethod != null)
		{
			try
			{
				requestFitSystemWindowsMethod.invoke(window.getDecorView());
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public final void onGetContentRect(ActionMode mode, View view, Rect outRect) 
	{
		if (contentRectMethod != null)
		{
			try
			{
				contentRectMethod.invoke(callback, mode, view, outRect);
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			// Without the wrapped method the rect covers the whole view, so a 300 by 120 view
			// gives (0, 0, 300, 120). A null view gives an empty rect.
			if (view != null)
			{
				outRect.set(0, 0, view.getWidth(), view.getHeight());
			}
			else
				outRect.set(0, 0, 0, 0);
		}
	}

	@Override
	public final boolean onPrepareActionMode(ActionMode mode, Menu menu)
	{
		if (requestFitSystemWindowsMethod != null)
		{
			try
			{
				requestFitSystemWindowsMethod.invoke(activity.getWindow().getDecorView());
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}
		return callback.onPrepareActionMode(mode, menu);
	}

}
