/*
 * Each draw gets a fresh GraphicsImpl from fromCanvas and frees it afterwards. registeredObjects
 * is a static list shared by all instances, with no locking shown here.
 */
package com.e1c.mobile;

import android.graphics.Canvas;

import java.util.ArrayList;

/**
 * The drawing context handed to the native engine for one draw: it wraps the canvas of a view
 * (UIText) or of a printed page. The graphics objects that the engine registers are kept in
 * registeredObjects until the engine is unloaded.
 */
public final class GraphicsImpl
{
	public static final ArrayList<Object> registeredObjects = new ArrayList<Object>();

	public Canvas canvas;

	public static GraphicsImpl fromCanvas(Canvas canvas)
	{
		GraphicsImpl graphics = new GraphicsImpl();
		graphics.canvas = canvas;
		return graphics;
	}

	/**
	 * Drops the canvas once the draw is over, so that the engine can't draw on it any more.
	 */
	public void free()
	{
		// After free the canvas field is null, so any later use through this object finds no
		// canvas.
		canvas = null;
	}
}
